package taldenex;

import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

/**
 * Reads the common name out of an X.500 name.
 */
public class X500Parser {

    /**
     * Stays "" when the name has no CN or cannot be parsed.
     */
    private String cn = "";

    public X500Parser(X500Principal principal) {
        try {
            // LdapName lists the RDNs right to left, so the last CN seen is the most specific one.
            List<Rdn> rdns = new LdapName(principal.getName()).getRdns();
            for (Rdn rdn : rdns) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    cn = rdn.getValue().toString();
                }
            }
        } catch (InvalidNameException e) {
            // cn keeps its default "", so getCN never returns null.
            System.out.println("Could not parse name " + principal + " : " + e);
        }
    }

    /**
     * @return the CN of the name, "" when it has none
     */
    public String getCN() {
        return cn;
    }
}
