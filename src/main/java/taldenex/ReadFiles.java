/*
 * Reads CSV files that list PDF files to process, with optional passwords and mail addresses.
 * getCSVConfiguration places comma-separated values by column position into three fixed 5000-slot
 * arrays. getCSVConfiguration2 checks that the first two fields name PDF files, fills four
 * parallel lists and flags rejected rows through F16SignerDetails.setCsvStatus. The counters and
 * rowIndex are static, so they add up across every read on every instance, while the arrays and
 * lists belong to each instance and the getters hand them out as they are.
 */
package taldenex;

import F16.F16SignerDetails;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ReadFiles {

    /**
     * Static counters and rowIndex are shared by every instance and never reset, so a second read goes on
     * filling the arrays after the rows already read.
     */
    public static int numberOfRows = 0;
    /**
     * rowNumber grows only in getCSVConfiguration, while numberOfRows grows in both parsers, one
     * per line read.
     */
    public static int rowNumber = 0;
    /**
     * Position of the current token within a row for getCSVConfiguration; it is reset to 0 after
     * each line.
     */
    public static int columnNumber = 0;
    /**
     * Slots are indexed by rowIndex, and a row with no value for a column leaves that slot null.
     * Reads totalling more than 5000 lines throw ArrayIndexOutOfBoundsException, which
     * getCSVConfiguration does not catch.
     */
    public String[] file = new String[5000];
    public String[] password = new String[5000];
    public String[] email = new String[5000];
    public static int rowIndex = 0;
    /**
     * Parallel lists filled by getCSVConfiguration2: index i in each list belongs to the same
     * record, and each accepted record adds exactly one item to every list.
     */
    public List<String> primaryFile = new ArrayList();
    public List<String> secondaryFile = new ArrayList();
    public List<String> filePassword = new ArrayList();
    public List<String> mailID = new ArrayList(); //Mail Id

    /**
     * Returns true when the file exists and is read to the end, and false when it is missing or an
     * I/O error occurs; rows are stored from the current static rowIndex on.
     */
    public boolean getCSVConfiguration(String filename) {
        boolean status;
        String line;
        File f = new File(filename);
        if (f.exists()) {
          
            
            try {
                BufferedReader br = new BufferedReader(new FileReader(filename));
                StringTokenizer st = null;
              
                while ((line = br.readLine()) != null) {
                    rowNumber++;
                    numberOfRows++;
                    
                    boolean hasPassword=true;
                    //StringTokenizer skips empty fields between consecutive commas, so split is used to detect an empty password column
                    st = new StringTokenizer(line, ",");
                  
                    String[] fields = line.split(",");
                    // "a.pdf,,x" gives fields[1] = "", so the password column counts as empty. A blank
                    // line, a line with no comma, or "a.pdf," (split drops trailing empty strings)
                    // has no fields[1] and counts as empty too.
                    if (fields.length < 2 || fields[1].equalsIgnoreCase("")) {
                            hasPassword=false;
                        }
                    
                    while (st.hasMoreTokens()) {
                     
                        columnNumber++;
                        
                        if(columnNumber == 1){
                            
                        file[rowIndex] = st.nextToken();
                        
                        }
                        
                        
                        
                        // With a password column, tokens 2 and 3 go to password and email; for
                        // 'a.pdf,pw,m@x' that gives file 'a.pdf', password 'pw' and email 'm@x'.
                        if (hasPassword == true) {

                            if (columnNumber == 2) {
                                password[rowIndex] = st.nextToken();
                            }
                            if (columnNumber == 3) {
                                email[rowIndex] = st.nextToken();
                            }
                           
                        } else {
                            
                            // For 'a.pdf,,m@x' the tokenizer yields only 'a.pdf' and 'm@x'. Column
                            // 1 takes 'a.pdf', column 2 consumes no token, and column 3 takes
                            // 'm@x', so the mail still lands in email.
                            if (columnNumber == 3) {
                                email[rowIndex] = st.nextToken();
                            }

                        }
                        // Columns after the third are read and dropped.
                        if (columnNumber > 3) {
                            st.nextToken();
                        }
                    }
                    
                    // Resetting the column and advancing rowIndex puts the next line's first token
                    // back in column 1 and stores its values in a new slot.
                    columnNumber = 0;
                    rowIndex++;
                    

                }
                br.close();

                
                status = true;

            } catch (FileNotFoundException e) {
                status = false;
                e.printStackTrace();

            } catch (IOException e) {
                status = false;
                e.printStackTrace();

            }

        } else {
            status = false;
            System.out.println("Configuration file not found");
        }
        return status;

    }

    
    /**
     * Prints the static total, which counts lines from every read by both parsers.
     */
    public  static void rows(){
        System.out.println("Total Rows: "+numberOfRows);
        
        
    }
    
    /**
     * Returns the array itself, with null in slots never filled, so later reads show through it.
     */
    public String[] getCSVPDF(){
        return file;
    }
    
     public String[]  getCSVPassword(){
         return password;
    }
    
      public String[] getCSVEmail(){
          return email;
    }
    

/**
 * Returns true when the file exists, its name ends in 'csv' after the last dot, and it is read to
 * the end; otherwise it returns false. Each line is split on tabs, and each tab-separated piece is
 * parsed as one comma-separated record, so one line can add several records.
 */
public boolean getCSVConfiguration2(String filename) {
    int acceptedRows=0;
        boolean status;
        String line;
        File f = new File(filename);
        // For 'list.CSV' this gives 'CSV', which passes; a name with no dot gives the whole name,
        // since lastIndexOf returns -1 and substring starts at 0.
        String extension = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
        if (!f.exists() || !extension.equalsIgnoreCase("csv")) {
            status = false;
            System.out.println("Configuration file not found");

        } else {

            try {
                BufferedReader br = new BufferedReader(new FileReader(filename));
                StringTokenizer st = null;
                while ((line = br.readLine()) != null) {
                   
                    numberOfRows++;
                    st = new StringTokenizer(line, "\t");
                    while (st.hasMoreTokens()) {
                        String token = st.nextToken();

                        String[] csvdetails = token.split(",");
                      
                        try{
                        // The first field must end in '.pdf', ignoring case. Failing pieces before
                        // any record is accepted, such as a heading line, are skipped without a
                        // flag, and later ones set the CSV status flag. The continue moves on to
                        // the next tab-separated piece, not the next line.
                        if (csvdetails[0].toLowerCase().endsWith(".pdf") && !csvdetails[0].isEmpty() && csvdetails[0].length()!=0)
                        {
                            primaryFile.add(csvdetails[0]);
                            acceptedRows++;
                        }
                        else {
                            if(acceptedRows==0){
                            continue;
                            }
                            else if(acceptedRows > 0){
                                F16SignerDetails.setCsvStatus(true);
                                continue;
                            }
                        }
                     }catch(Exception ex){
                         // Reached when the piece has no fields at all, since ',,' split on commas
                         // gives an empty array; the secondary check below then fails too and
                         // removes this placeholder.
                         primaryFile.add("");
                     }
                      
                        try{ 
                        if (csvdetails[1].toLowerCase().endsWith(".pdf") && !csvdetails[1].isEmpty() && csvdetails[1].length()!=0){
                        
                        secondaryFile.add(csvdetails[1]);
                        }
                        else {
                            // The secondary must also end in .pdf; otherwise the primary entry
                            // just added is removed, so the lists stay aligned and the row is
                            // flagged.
                            primaryFile.remove(primaryFile.size() - 1);
                            F16SignerDetails.setCsvStatus(true);
                            continue;
                        }
                        }catch(Exception ex){
                           // Also covers a record with only one field, such as 'a.pdf', where
                           // csvdetails[1] does not exist.
                           primaryFile.remove(primaryFile.size() - 1);
                           F16SignerDetails.setCsvStatus(true);
                           continue;
                        }
                     
                       // A missing password or mail field becomes an empty string, so all four
                       // lists keep the same length.
                       try{ 
                        filePassword.add(csvdetails[2]);
                       }catch(Exception ex){
                         filePassword.add(""); 
                       }
                       
                       try{
                        mailID.add(csvdetails[3]);
                       }catch(Exception ex){
                         mailID.add("");
                          
                       }
                    }
                    
                    // Counts lines, not accepted records.
                    rowIndex++;

                }
                br.close();

                status = true;

            } catch (FileNotFoundException e) {
                status = false;
                e.printStackTrace();

            } catch (IOException e) {
                status = false;
                e.printStackTrace();

            }

        }
        return status;

    }

    public List<String> getPrimaryFiles() {
        return primaryFile;
    }

    public List<String> getSecondaryFiles() {

        return secondaryFile;
    }

    public List<String> getFilePasswords() {
        return filePassword;
    }

    public List<String> getMailIDS() {

        return mailID;
    }
    
    /**
     * Reads one fixed path and prints each record by index, which relies on the four lists having
     * equal size; if the read fails, the lists are empty and nothing is printed.
     */
    public static void main(String args[]){
     ReadFiles read = new ReadFiles();  
     read.getCSVConfiguration2("E:/sample.csv");
     List<String> pFiles = read.getPrimaryFiles();
     List<String> sFiles = read.getSecondaryFiles();
     List<String> passwords = read.getFilePasswords();
     List<String> mails = read.getMailIDS();
     System.out.println("Length of result - "+pFiles.size());
     for(int i=0;i<pFiles.size();i++){
     System.out.println(pFiles.get(i)+" - "+sFiles.get(i)+" - "+passwords.get(i)+" - "+mails.get(i));
     }
    }
}
