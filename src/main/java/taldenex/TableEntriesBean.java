/*
 * Plain holder for a Swing table model, a list of aliases, a single alias name, a status flag, a
 * string-to-string map and a list of X.509 certificates, with a getter and setter for each and no
 * other logic.
 */
package taldenex;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.table.TableModel;

public class TableEntriesBean{
          private TableModel tableModel;
          private List<String> aliases;
          private String aliasName;
          private boolean status;
        public String getAliasName() {
            return aliasName;
        }

        public void setAliasName(String aliasName) {
            this.aliasName = aliasName;
        }

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }     
        public List<String> getAliases() {
            return aliases;
        }

        public void setAliases(List<String> aliases) {
            this.aliases = aliases;
        }     
        
        public TableModel getTableModel() {
            return tableModel;
        }

        public void setTableModel(TableModel tableModel) {
            this.tableModel = tableModel;
        }     
        /**
         * Starts as an empty map, so getSerialMap returns null only after a caller sets null; the
         * getter returns this same map, not a copy.
         */
        private HashMap<String,String> serialMap=new HashMap<>();

        public HashMap<String, String> getSerialMap() {
            return serialMap;
        }

        public void setSerialMap(HashMap<String, String> serialMap) {
            this.serialMap = serialMap;
        }
        /**
         * Package-visible, so classes in taldenex can also reach it directly without the accessor.
         */
        ArrayList<X509Certificate> certList = new ArrayList<>();

        public ArrayList<X509Certificate> getCertList() {
            return certList;
        }

        public void setCertList(ArrayList<X509Certificate> certList) {
            this.certList = certList;
        }
    
}
