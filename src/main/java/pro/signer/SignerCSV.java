/*
 * Signs a batch of PDF files with a given private key and certificate chain, taking every option
 * from the static SignerDetails settings. CSVconfiguration first works out the signature rectangle
 * or rectangles and the list of pages to sign, then walks either every entry of an input folder or
 * one single file. A file whose name matches an entry in the configured name list and has a
 * password there is first encrypted with that password through PdfEncryptor and then handed to
 * PdfSigner; any other PDF goes to PdfSigner unencrypted. Signed bytes go to the output directory
 * (or over the input file), are optionally mailed, and are counted against a page quota that is
 * kept in static fields and so shared by every instance. setpageConfiguration must run before the
 * page and location fields are read, which CSVconfiguration does itself.
 */
package pro.signer;

import F16.MailF16;
import F16.SMTPDialog;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfEncryptor;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import taldenex.Anchor;
import taldenex.Loader;
import taldenex.Signeroffline;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

import util.GUIUtils;
import util.KeyStoreUtils;
import util.PdfSigner;

public class SignerCSV {
	
	
	/**
	 * startcount is the size of fileNames before signing and endcount its size afterwards; the
	 * closing summary compares the two to decide whether the failed-files window is shown.
	 */
	int startcount=0;
    int endcount=0;
    /**
     * Static, so once a protected file ends up with an empty page list this stays true for the
     * rest of the run and for later runs, since nothing here resets it to false.
     */
    static boolean noPagesSelected = false;
    /**
     * Reset to false at the start of each file; only the plain path's "Even" mode sets it, to tell
     * whether the file has any even page at all.
     */
    static boolean evenPageFound=false;
    /**
     * Starts as the name of every entry in the input listing, PDF or not; each successfully signed
     * name is removed, so what is left at the end is the list reported as failed.
     */
    ArrayList<String> fileNames;
    Applet applet=new Applet();
	/**
	 * The logger is looked up under KeyStoreUtils' class name, so this class's messages appear
	 * under that logger and its configuration.
	 */
	static Logger myLogger = LogManager
			.getLogger(KeyStoreUtils.class.getName());
	
	/**
	 * In location and coordinates modes this is the one box used on every page; page-level mode
	 * sets a fixed box here and passes the per-page boxes in rList instead.
	 */
	Rectangle signRectangle = null;
	/**
	 * 1-based page numbers handed to PdfSigner; "First", "Specify" and page-level modes fill it
	 * once, while "Last", "Add New", "All", "Even" and "Odd" rebuild it for each file from its
	 * page count.
	 */
	int[] signatureOnPage = null;
	/**
	 * One raw page string per ';' group of the page-level selection, for example "1,3" for the
	 * group "1,3->Top,Left".
	 */
	List<String> signatureOnPages = new ArrayList<String>();
	String alias = null;
	PrivateKey privateKey = null;
	Certificate[] certificateChain = null;
	String ownerPassword = null;
	/**
	 * bais carries the bytes handed to the signer and baos receives encrypted or signed output;
	 * both are replaced for every file that reaches signing.
	 */
	ByteArrayInputStream bais = null;
	ByteArrayOutputStream baos = null;

	boolean pageSelection;
	String selectPage;
	String pageNumber;
	boolean locationSelected;
	String verticalLocation;
	String horizontalLocation;
	String leftLocation;
	String bottomLocation;
	boolean coordinatesSelected;

	String imagePath;
	String pageLevelSelection;
	boolean passwordProtection;
    boolean multipleSigning;
	boolean showSignature;
	String inputdirectory;
	String outputdirectory;
	String reason;
	String location;
	String width,height;
	/**
	 * Running total of pages signed across all calls and instances, checked against the quota from
	 * SignerDetails.getTotal().
	 */
	static int total=0;
	/**
	 * Set once the quota is exceeded; from then on every later loop iteration shows the expiry
	 * message, and the static value carries over to later runs.
	 */
	static boolean expired;
	Anchor anchor = new Anchor();
	/**
	 * True only when coordinates mode is used; forwarded to PdfSigner as its last argument.
	 */
	boolean isloc=false;
	/**
	 * Becomes true after the first successful signing and is never reset here.
	 */
	public boolean disableSubmit=false;
	Signeroffline signeroffline=new Signeroffline();
	 String options[] = {"OK"};
	 /**
	  * Limits the failed-mail dialog to one showing per instance, however many mails fail.
	  */
	 int mailAlertShown = 0;

	/**
	 * Expects SignerDetails to be filled in before the call; priv and chain are the signing
	 * credentials, sendMail, isNativeMail and smtp control mailing of each signed file. Input
	 * errors found before the loop (empty page-level text, a bad page number, an empty folder)
	 * show a dialog and return without signing anything.
	 */
	public void CSVconfiguration(PrivateKey priv, Certificate[] chain, boolean sendMail, boolean isNativeMail, SMTPDialog smtp)
			throws FileNotFoundException, IOException {
		fileNames = new ArrayList<String>();
		Applet app=new Applet();
		// The progress window is registered with SignerDetails before it is shown, so code that
		// reads it back through SignerDetails reaches this same window.
		Loader tray = new Loader();
		SignerDetails.setLoader(tray);
		tray.setVisible(true);
		// If the log4j2.xml resource is not on the class path, getResource returns null and the
		// toString call throws before any work is done.
		URL resource = GUIUtils.class.getClassLoader().getResource(
				"log4j/log4j2.xml");
		Configurator.initialize(null, resource.toString());
		// pdfNames, pass and email are read as parallel arrays. Index k in each one refers to the
		// same file name.
		String pdfNames[] = SignerDetails.getdbPDF();
		String pass[] = SignerDetails.getdbPass();
		String email[] = SignerDetails.getDbemail();
		SignerDetails.setCancelPressed("false");
		reason = SignerDetails.getReason();
		location = SignerDetails.getLocation();
		imagePath = SignerDetails.getImagePath();
		inputdirectory = SignerDetails.getInputdirectory();
		outputdirectory = SignerDetails.getOutputdirectory();


		// Example: input directory "C:/in" with no output directory gives "C:/in/SignedPDF/".
		if (outputdirectory == null || outputdirectory.equals("")) {
			outputdirectory = inputdirectory + "/SignedPDF/";
		}
		multipleSigning = SignerDetails.isMultipleSigning();
		width=SignerDetails.getWidth();
		height=SignerDetails.getHeight();
		// Defaults are applied only when width is missing, and then height is replaced too; a
		// width with an empty height still reaches parseInt below and throws
		// NumberFormatException.
		if(width==null||width.isEmpty()){
			width="120";
			height="50";
			System.out.println("Entered into default width and height");
		}
		

		// Every preset box is its lower-left corner plus this size; with the 120x50 default a box
		// at (25,100) spans to (145,150).
		int boxWidth = Integer.parseInt(width);
		int boxHeight = Integer.parseInt(height);
		// Must run before pageLevelSelection, selectPage and the location fields are read below,
		// since it is what copies them from SignerDetails.
		setpageConfiguration();
		
		privateKey = priv;
		certificateChain = chain;
		
		System.out.println("Proceed method is started");
		int x1 = 0, x2 = 0, y1 = 0, y2 = 0;
		List<Rectangle> rList = new ArrayList<Rectangle>();
		int pageEntryCount = 0;
		// Page-level format is groups split by ';', each "pages->place", where pages is a comma
		// list and place is either "Row,Column" keywords or four integers llx,lly,urx,ury. Example
		// "1,2->Bottom,Left;3->10,20,130,70" with a 120x50 box adds (25,100,145,150) twice and
		// then (10,20,130,70), and later fills signatureOnPage with [1,2,3], one rectangle per
		// page entry in the same order.
		if (pageLevelSelection != null) {
			// null means page-level mode is off; an empty string is treated as a forgotten entry
			// and ends the call.
			if (pageLevelSelection.equals("")) {
				JOptionPane
						.showOptionDialog(
								null,
								"You forgot to enter the page numbers in page level selection. So please enter the page numbers",
								"emSigner", JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.INFORMATION_MESSAGE, null, null, null);
				return;
			}
			String pageLevel[] = pageLevelSelection.split(";");

			String pagesAndPlace[] = null;
			String signingLocation[] = null;
			String pageNumbers[] = null;

			for (String st : pageLevel) {
				// A group without "->" has no pagesAndPlace[1], so the split at the next index
				// step throws ArrayIndexOutOfBoundsException.
				pagesAndPlace = st.split("->");
				signatureOnPages.add(pagesAndPlace[0]);
				pageNumbers = pagesAndPlace[0].split(",");
				for (int i = 0; i < pageNumbers.length; i++) {
					// pageEntryCount counts page entries, not groups. It sizes signatureOnPage below.
					pageEntryCount++;

					// The place is parsed again for each page of the group, so every page entry
					// gets its own rectangle object.
					signingLocation = pagesAndPlace[1].split(",");
					// Two-part places use fixed columns x=25, 225 or 425 and rows y=100, 425 or
					// 725; a keyword outside these sets adds no rectangle, so rList then has fewer
					// entries than page entries.
					if (signingLocation.length == 2) {

						if (signingLocation[0].equalsIgnoreCase("Bottom")) {
							if (signingLocation[1].equalsIgnoreCase("Left")) {
								rList.add(new Rectangle(25,100
									,(25+boxWidth), 100+boxHeight ));
							}

							else if (signingLocation[1]
									.equalsIgnoreCase("Right")) {
								rList.add(new Rectangle(425, 100, 425+boxWidth , 100+boxHeight) );
							}


							else if (signingLocation[1]
									.equalsIgnoreCase("Center")) {
								rList.add(new Rectangle(225, 100, 225+boxWidth, 100+boxHeight) );
							}

						} else if (signingLocation[0]
								.equalsIgnoreCase("Middle")) {
							if (signingLocation[1].equalsIgnoreCase("Left")) {
								rList.add(new Rectangle(25, 425, 25+boxWidth, 425+boxHeight));
							} else if (signingLocation[1]
									.equalsIgnoreCase("Right")) {
								rList.add(new Rectangle(425, 425, 425+boxWidth, 425+boxHeight) );
							} else if (signingLocation[1]
									.equalsIgnoreCase("Center")) {
								rList.add(new Rectangle(225, 425, 225+boxWidth, 425+boxHeight) );
							}
						} else if (signingLocation[0].equalsIgnoreCase("Top")) {
							if (signingLocation[1].equalsIgnoreCase("Left")) {
								rList.add(new Rectangle(25, 725, 25+boxWidth, 725+boxHeight) );
							} else if (signingLocation[1]
									.equalsIgnoreCase("Right")) {
								rList.add(new Rectangle(425, 725, 425+boxWidth, 725+boxHeight)  );
							} else if (signingLocation[1]
									.equalsIgnoreCase("Center")) {
								rList.add(new Rectangle(225, 725, 225+boxWidth, 725+boxHeight) );
							}
						}

					} else if (signingLocation.length == 4) {
						rList.add(new Rectangle(Integer
								.parseInt(signingLocation[0]), 
								Integer.parseInt(signingLocation[1]), 
								Integer.parseInt(signingLocation[2]), 
								Integer.parseInt(signingLocation[3])));

					}
				}
			}
			// Sized by the page entries counted above and filled in the same group and page order
			// as rList, so index n of both arrays refers to the same page entry.
			signatureOnPage = new int[pageEntryCount];
			String tempPageArray[] = null;
			int i = 0;
			for (String page : signatureOnPages) {
				tempPageArray = page.split(",");
				// split returns an empty array only for a string made of commas alone, which is
				// the one case the else branch handles.
				if (tempPageArray.length > 0) {
					for (int j = 0; j < tempPageArray.length; j++) {
						signatureOnPage[i] = Integer
								.parseInt(tempPageArray[j]);
						i++;
					}
				} else {
					signatureOnPage[i] = Integer.parseInt(page);
					i++;
				}

			}

			// Page-level mode uses this fixed box of 125x60 points; the per-page boxes travel
			// separately in rList.
			signRectangle = new Rectangle(350, 200, 475, 260);
		}

		// Example: "Right" and "Top" with a 120x50 box give (425,665,545,715); note the top row
		// here is 665, not the 725 used in page-level mode. An unrecognised word leaves x1 or y1
		// at 0.
		if (locationSelected) {
			if (horizontalLocation != null
					&& horizontalLocation.equalsIgnoreCase("Left")) {
				x1 = 25;
			} else if (horizontalLocation != null
					&& horizontalLocation.equalsIgnoreCase("Center")) {
				x1 = 225;
			} else if (horizontalLocation != null
					&& horizontalLocation.equalsIgnoreCase("Right")) {
				x1 = 425;
			}

			x2 = x1 + boxWidth;

			if (verticalLocation != null
					&& verticalLocation.equalsIgnoreCase("Bottom")) {
				y1 = 100;
			} else if (verticalLocation != null
					&& verticalLocation.equalsIgnoreCase("Middle")) {
				y1 = 425;
			} else if (verticalLocation != null
					&& verticalLocation.equalsIgnoreCase("Top")) {
				y1 = 665;
			}

			y2 = y1 + boxHeight;

			signRectangle = new Rectangle(x1, y1, x2, y2);

		} else if (coordinatesSelected) {
			isloc=true;
			x1 = Integer.parseInt(leftLocation);
			y1 = Integer.parseInt(bottomLocation);
			if (y1 > 800) {
				y1 = 790;
			}
			int bottomY = y1 - boxHeight;

			signRectangle = new Rectangle(x1, bottomY, x1 + boxWidth, y1);
			System.out.println("coordinatesSelected " + x1 + "," + bottomY  + ","
					+ (x1 + boxWidth) + "," + y1);
			isloc=true;
		}

		// Only "First" and "Specify" are resolved here; the modes that need a page count are
		// resolved per file inside the loop.
		List<Integer> pagesToBeSignedList = new ArrayList<Integer>();
		if (selectPage != null && selectPage.equalsIgnoreCase("First")) {
			signatureOnPage = new int[1];
			signatureOnPage[0] = 1;
		} else if (selectPage != null && selectPage.equalsIgnoreCase("Specify")
				&& pageNumber != null) {
			// Example "3, 1,3,0" gives [3,1]: entries are trimmed, zero and negatives are dropped,
			// repeats are dropped and first-seen order is kept. One non-number aborts the whole
			// call with a dialog.
			String st[] = pageNumber.split(",");
			int i = 0;
			for (String string : st) {
				try {
					int pageToBeSigned = Integer.parseInt(string.trim());
					if (pageToBeSigned > 0
							&& !pagesToBeSignedList.contains(pageToBeSigned)) {
						pagesToBeSignedList.add(pageToBeSigned);
					}
				} catch (NumberFormatException e) {
					JOptionPane.showOptionDialog(null,
							"Enter the valid page numbers in proper format",
							"emSigner", JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.INFORMATION_MESSAGE, null, null, null);
					return;
				}
			}
			// The list is never null here, so signatureOnPage is always replaced in "Specify"
			// mode, even by an empty array.
			if (pagesToBeSignedList != null) {
				signatureOnPage = new int[pagesToBeSignedList.size()];
				for (int pageToSign : pagesToBeSignedList) {
					signatureOnPage[i] = pageToSign;
					i++;
				}
			}
		}

		File inputFolder = new File(inputdirectory);
		File[] inputFolderFiles = null;

		// Folder mode lists every entry of the directory; single-file mode treats inputdirectory
		// itself as the one file to sign.
		if (SignerDetails.getSource()==true) {
			inputFolderFiles = inputFolder.listFiles();
		} else {
			inputFolderFiles = new File[1];
			inputFolderFiles[0] = inputFolder;
		}
		
		String fileNameUTF = null;
		boolean validPages = false;
		String status = "";
		int filesToSign = 0;
		File folder = new File(inputdirectory);
		// In folder mode listOfFiles is a second listing of the same path, and the plain branch
		// indexes it with the same i as inputFolderFiles. The loops below rely on both listings
		// having the same order. In single-file mode it is the one-file listing itself.
		File[] listOfFiles = SignerDetails.getSource() ? folder.listFiles() : inputFolderFiles;
		int count = 0;
		int totalNoOfFiles = 0;
		String errorMessage = null;
		StringBuilder sbInvalidPageNos = new StringBuilder();
		StringBuilder sbEncryptedSignedPdfs = new StringBuilder();
		// In single-file mode the array always has one entry, so this check only fires for an
		// empty folder.
		if (inputFolderFiles.length == 0) {

			myLogger.error("There is no pdfs in the selected folder");
			JOptionPane
					.showOptionDialog(
							null,
							"There is no pdfs in the input folder. Please select the correct folder",
							"emSigner", JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.INFORMATION_MESSAGE, null, null, null);
			return;
		}
		// Every entry name goes into fileNames, but filesToSign counts only regular files whose
		// lower-cased name ends in "pdf"; it is the denominator of the progress label.
		for (int i = 0; i < inputFolderFiles.length; i++) {
			fileNames.add(inputFolderFiles[i].getName());
			if (inputFolderFiles[i].isFile()
					&& inputFolderFiles[i].getName().toLowerCase().endsWith("pdf")) {
				filesToSign++;

			}

		}
		// startcount includes subfolders and non-PDF entries, which are never removed from
		// fileNames.
		startcount=fileNames.size();
		SignerDetails.setTotalpdfcount(startcount);
		if (myLogger.isInfoEnabled()) {
			myLogger.info("No of files to be signed is : " + filesToSign);
		}
		if (filesToSign > 0)
			tray.setVisible(true);
	
		for (int i = 0; i < inputFolderFiles.length; i++) {
			String emailCheck = null;
			String emailToSend = null;
			evenPageFound=false;
			// The loop is not stopped here; with expired set, each remaining file still goes
			// through matching and signing after the message.
			if (expired) {
				String msg = "Validity Expired while signing. " + count
						+ " PDF signed successfully";
				tray.dispose();
				JOptionPane.showOptionDialog(null,
						msg, "emSigner",
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.INFORMATION_MESSAGE, null,
						null, null);
				SignerDetails.setSignedDocumentcount(count);
			}
			// The name is encoded as UTF-8 and decoded again as UTF-8 before it is compared with
			// the configured names.
			fileNameUTF = new String(inputFolderFiles[i].getName()
					.getBytes("UTF-8"), "UTF-8");
			System.out.println("nnnname "+fileNameUTF);
			// Names match case-insensitively and the first match wins; a null password leaves the
			// file on the plain path, and a null address leaves emailToSend null so nothing is
			// mailed.
			for (int k = 0; k < pdfNames.length; k++) {
				if (fileNameUTF.equalsIgnoreCase(pdfNames[k])) {
					passwordProtection = true;
					ownerPassword = pass[k];
					if (ownerPassword == null)
						passwordProtection=false;
					emailCheck = email[k];
					if (emailCheck != null)
					emailToSend = emailCheck;
					break;
				}
				else
				{
					passwordProtection = false;
				}
				
			}
			// This path does not check isFile or the extension; a name match alone selects it.
			if(passwordProtection){
				
				validPages = true;
				String filePath = inputFolderFiles[i]
						.getAbsolutePath();
				totalNoOfFiles++;
				PdfReader reader = null;
				try {
					// The reader is opened only to count pages and is closed straight away; open
					// failures are sorted by message text and each skips the file with continue.
					reader = new PdfReader(filePath);
				} catch (IOException e) {
					if (e.getMessage()
							.equalsIgnoreCase(
									"No message found for pdf.header.not.found")) {
					
						myLogger.error("Following pdf i.e "
								+ inputFolderFiles[i].getName()
								+ " is not a supported file type or the file has been damaged.");
						myLogger.info("Following pdf "
								+ inputFolderFiles[i].getName()
								+ " is not a supported file type or the file has been damaged.");

						status = "failure";

						continue;
					
					} else if (e.getMessage()
							.equalsIgnoreCase("Bad user password")) {
						// Names of files that open with "Bad user password" are kept for the
						// summary log, and single-file mode also tells the user.
						sbEncryptedSignedPdfs
								.append(inputFolderFiles[i].getName() + "\n");

						status = "failure";

						if (!SignerDetails
								.getSource()) {
						
							tray.dispose();
							
							
							String msg = "Sorry! Signing failed. It seems ("
									+ inputFolderFiles[i].getName()
									+ ") is a password protected document which is not supported for signing.";

							JOptionPane.showOptionDialog(
									null,
									msg,
									"emSigner",
									JOptionPane.OK_CANCEL_OPTION,
									JOptionPane.INFORMATION_MESSAGE, null,
									options, options[0]);
						}
						continue;
					} else {
						myLogger.error(e.getMessage(), e);

						continue;
					}
				}

				int totalPages = reader.getNumberOfPages();
				reader.close();
				int index = 0;
				// Example for a 5-page file: "Last" or "Add New" give [5], "All" gives
				// [1,2,3,4,5], "Even" gives [2,4], "Odd" gives [1,3,5].
				if (selectPage != null
						&& (selectPage.equalsIgnoreCase("Last") || selectPage
								.equalsIgnoreCase("Add New"))) {
					signatureOnPage = new int[1];
					signatureOnPage[0] = totalPages;
				} else if (selectPage != null
						&& selectPage.equalsIgnoreCase("All")) {
					signatureOnPage = new int[totalPages];
					int pageIndex = 1;
					for (int j = 0; j < signatureOnPage.length; j++) {
						signatureOnPage[j] = pageIndex;
						pageIndex++;
					}

				} else if (selectPage != null
						&& selectPage.equalsIgnoreCase("Even")) {
					List<Integer> evenPagesList = new ArrayList<Integer>();
					for (int p = 1; p <= totalPages; p++) {
						if (p % 2 == 0) {
							evenPagesList.add(p);
						}
					}
					signatureOnPage = new int[evenPagesList.size()];
					for (int evenPage : evenPagesList) {
						signatureOnPage[index] = evenPage;
						index++;
					}
				} else if (selectPage != null
						&& selectPage.equalsIgnoreCase("Odd")) {
					List<Integer> oddPagesList = new ArrayList<Integer>();
					for (int p = 1; p <= totalPages; p++) {
						if (p % 2 != 0) {
							oddPagesList.add(p);
						}
					}
					signatureOnPage = new int[oddPagesList.size()];
					for (int oddPage : oddPagesList) {
						signatureOnPage[index] = oddPage;
						index++;

					}

				}
				// One page outside 1..totalPages rejects the whole file, not just that page, and
				// its name is recorded in sbInvalidPageNos.
				for (int r = 0; r < signatureOnPage.length; r++) {
					if (signatureOnPage[r] < 1
							|| signatureOnPage[r] > totalPages) {
						validPages = false;
						sbInvalidPageNos.append(inputFolderFiles[i].getName()
								+ "\n");
						break;
					}
				}
				// An empty list, for example "Even" on a one-page file, also rejects the file and
				// sets the static noPagesSelected flag.
				if (signatureOnPage.length == 0) {
					validPages= false;
					noPagesSelected = true;
				}

				if (validPages) {
					byte[] pdfBytes = null;
					FileInputStream is = null;
					try {
						is = new FileInputStream(filePath);
						// available() is taken as the whole file size and the file is read with a
						// single read call.
						pdfBytes = new byte[is.available()];

						is.read(pdfBytes);
					} catch (Exception ex) {
						myLogger.error(ex.getMessage(), ex);
					} finally {
						try {
							if (is != null) {
								is.close();
							}
						} catch (IOException e) {
							myLogger.error(e.getMessage(), e);
						}
					}


					PdfReader pdfReader = null;
					try {
						pdfReader = new PdfReader(pdfBytes);
					} catch (IOException e) {
						myLogger.error(e.getMessage(), e);
					}
					baos = new ByteArrayOutputStream();
					// The copy of ownerPassword serves as both user and owner password for
					// encryption and is then given to PdfSigner so it can open the encrypted
					// bytes.
					char[] cArray = ownerPassword.toCharArray();
					StringBuilder sb = new StringBuilder();
					for (char c : cArray) {
						sb.append(c);
					}

					try {
						// The true flag selects iText's stronger key length and ALLOW_PRINTING is
						// the only permission granted; a failure is logged and baos is left empty.
						PdfEncryptor.encrypt(pdfReader, baos, true,
								sb.toString(), sb.toString(),
								PdfWriter.ALLOW_PRINTING);
					} catch (DocumentException e1) {
						myLogger.error(e1.getMessage(), e1);
					} catch (IOException e) {
						myLogger.error(e.getMessage(), e);
					}

					bais = new ByteArrayInputStream(baos.toByteArray());
				String outputTargetDirectory = outputdirectory;
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				boolean success=false;
				
				// "infy" disables the quota. Otherwise this file's page count is added to total
				// first; example: quota 10, total 8, 5 pages gives total 13, difference -3, so
				// allowed becomes 3, the user is asked, and the first 3 page numbers are kept.
				if(!(SignerDetails.getTotal().equalsIgnoreCase("infy")))
				{
				int allowed= Integer.parseInt(SignerDetails.getTotal());
				total+=signatureOnPage.length;
				int difference= allowed-total;
				
				if(difference<0)
				{
					
					allowed = -difference;
					int choice =JOptionPane.showConfirmDialog(null, "You have left with only "+allowed+" pages. Continue ??","Alert",JOptionPane.YES_NO_OPTION);
                    // expired is set whatever the user answers; any answer other than Yes (0) ends
                    // the call at once.
                    expired=true;
                        if(choice!=0)
                        {
                        return;
                        }
                    int newlength[] = new int[allowed];
                    System.arraycopy(signatureOnPage, 0, newlength, 0,allowed);
                    signatureOnPage=newlength;
				}
				}
				// Both branches pass the same arguments except the true or false sixth argument.
				// Status "canceled" ends the whole call, "success" writes the file, "failure"
				// leaves the file loop entirely, "e1002" skips the file silently and "e1001" skips
				// it after a dialog in single-file mode.
				if (multipleSigning) {
					
						status = new PdfSigner().sign(bais, os, privateKey,
								certificateChain, sb.toString(), true,
								showSignature, signRectangle, signatureOnPage,
								reason, location, imagePath, rList, "",isloc);

						if (status.equalsIgnoreCase("canceled")) {
							
							   // The cancel flag is set before hiding the progress window and
							   // returning, so callers can tell a cancel from a normal end.
							   SignerDetails.setCancelPressed("true");
								tray.setVisible(false);
								return;
							

						}
						if ((status.equalsIgnoreCase("success"))) {
							
							
							// The output file is written, mailed and counted whatever the logging
							// level.
							{
								
								
								String outFilePath = "";
								
								try {
									FileOutputStream fos = null;

									// Three output choices: an empty directory string writes to
									// "/" plus the file name, overwrite mode replaces the input
									// file, and otherwise the directory is created with mkdir (one
									// level only) and the file is written there; both success
									// branches open the same path.
									if (outputTargetDirectory != null
											&& outputTargetDirectory
													.equals("")) {
										
										
										
										
										fos = new FileOutputStream(
												outputTargetDirectory
														+ "/"
														+ inputFolderFiles[i]
																.getName());
									} else {
										if (SignerDetails.isOverwrite()) {
										
											fos = new FileOutputStream(
													inputFolderFiles[i]);
											outFilePath = inputFolderFiles[i].getPath();
										} else {
											String dirPath = outputTargetDirectory;
											
											File dir = new File(dirPath);
											
											if (!dir.exists()) {
												 success = dir.mkdir();
											}
											 if (success) {
												fos = new FileOutputStream(
														dirPath
																+ "/"
																+ inputFolderFiles[i]
																		.getName());
												
											}
											 else{
												 fos = new FileOutputStream(
															dirPath
																	+ "/"
																	+ inputFolderFiles[i]
																			.getName());
											 }
												outFilePath=dirPath+ "/"+ inputFolderFiles[i].getName();
										}
								
									}
									fos.write(os.toByteArray());
									fos.close();
									// This path is rebuilt from listOfFiles and the output
									// directory, so in overwrite mode it does not point at the
									// file just written; the file is deleted only when the signer
									// produced zero bytes.
									File outFile = new File(outputTargetDirectory+"/"+listOfFiles[i].getName());
									if(os.toByteArray().length ==0){
										outFile.delete();
									}
								
									// Mail goes only to files that had a configured address. The
									// attachment is outFilePath, which stays "" when the
									// empty-directory branch was used.
									if (sendMail && emailToSend != null) {
										MailF16 mailserver =  new MailF16();
										tray.change("Initiating Mailing request");
										mailserver.configureServer(emailToSend,
												new String[] {  outFilePath },smtp , isNativeMail);
										boolean mailstatus = mailserver.sendMail(true);
										System.out.println("Mailing status - "+mailstatus);
										// If sendMail method gone wrong we will alert to the user.
										if(mailAlertShown==0 && mailstatus == false){
											mailAlertShown++;
											JOptionPane.showMessageDialog(null, "Unable to send the mail, Please provide the permission to send the mail", "emSigner",
													JOptionPane.INFORMATION_MESSAGE);
										}
									}
								} catch (FileNotFoundException fe) {
									// Java reports the system's reason inside the last parentheses
									// of the message, and that text is compared; only the
									// file-in-use reason shows a dialog and skips the file, while
									// other reasons fall through and the file is still counted as
									// signed.
									errorMessage = fe
											.getMessage()
											.substring(
													fe.getMessage().indexOf("(") + 1,
													fe.getMessage().lastIndexOf(")"));
									if (errorMessage != null
											&& errorMessage
													.equalsIgnoreCase("The process cannot access the file because it is being used by another process")) {
										myLogger.error("Following pdf i.e "
												+ filePath
												+ " is opened. So please close that file.");
										String s = "Sorry! the pdf i.e "
												+ filePath
												+ " is already opened. So please close that file.";
										tray.dispose();
										JOptionPane
												.showOptionDialog(
														null,
														s,
														"emSigner",
														JOptionPane.OK_CANCEL_OPTION,
														JOptionPane.INFORMATION_MESSAGE,
														null, null, null);
										continue;
									}

								}
								
								// Removing the name from fileNames is what takes the file off the
								// failed list at the end; count drives the "n/filesToSign"
								// progress text.
								myLogger.info("Following pdf "
										+ inputFolderFiles[i].getName()
										+ " is signed successfully");
								tray.change(count + 1 + "/" + filesToSign
										+ " PDF(s) signed");
								fileNames.remove(inputFolderFiles[i].getName());
								disableSubmit=true;
								count++;
								

							}

						} else if (status.equalsIgnoreCase("failure")) {
							// break ends the loop over all files, not only this one, and control
							// goes to the final summary.
							break;
						}

						else if (status.equalsIgnoreCase("e1002")) {

							continue;
						}

						else if ( status.equalsIgnoreCase("e1001")) {

							{
								
								if ((SignerDetails
										.getSource()) == false) {
								
									tray.dispose();
		
									String msg = "Sorry! ("
											+ fileNames.get(i)
											+ ") documents signing failed due to signing feature is not enabled for the documents.\nPlease try again by choosing suitable template.";
		
									JOptionPane.showOptionDialog(null,
											msg, "emSigner", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);


							}
								continue;
						}
						}
						// Every multiple-signing outcome ends with continue, so the stream closing
						// and the per-file logging after this block run only for the
						// single-signature branch.
						continue;
					
				}

					else {
					
						// Same call as above but with false as the sixth argument; the outcomes
						// are handled the same way.
						status = new PdfSigner().sign(bais, os,
								privateKey, certificateChain, sb.toString(), false,
								showSignature, signRectangle, signatureOnPage,
								reason, location, imagePath, rList, "",isloc);
						
						if (status.equalsIgnoreCase("canceled")) {
							
							   SignerDetails.setCancelPressed("true");
								tray.setVisible(false);
								return;
							}

						else if ((status.equalsIgnoreCase("success"))) {
							{
							
								
								// Identical output handling to the multiple-signing branch: empty
								// directory string, overwrite, or created output directory.
								String outFilePath = "";
								try {
									FileOutputStream fos = null;

									if (outputTargetDirectory != null
											&& outputTargetDirectory
													.equals("")) {
										fos = new FileOutputStream(
												outputTargetDirectory
														+ "/"
														+ inputFolderFiles[i]
																.getName());
									} else {
										if (SignerDetails.isOverwrite()) {
										
											fos = new FileOutputStream(
													inputFolderFiles[i]);
											outFilePath = inputFolderFiles[i].getPath();
										} else {
											String dirPath = outputTargetDirectory;
											
											File dir = new File(dirPath);
											
											if (!dir.exists()) {
												 success = dir.mkdir();
											}
											 if (success) {
												fos = new FileOutputStream(
														dirPath
																+ "/"
																+ inputFolderFiles[i]
																		.getName());
												
											}
											 else{
												 fos = new FileOutputStream(
															dirPath
																	+ "/"
																	+ inputFolderFiles[i]
																			.getName());
											 }
												outFilePath=dirPath+ "/"+ inputFolderFiles[i].getName();
										}
								
									}
									fos.write(os.toByteArray());
									fos.close();
									File outFile = new File(outputTargetDirectory+"/"+listOfFiles[i].getName());
									if(os.toByteArray().length ==0){
										outFile.delete();
									}
								
									if (sendMail && emailToSend != null) {
										MailF16 mailserver =  new MailF16();
										tray.change("Initiating Mailing request");
										mailserver.configureServer(emailToSend,
												new String[] {  outFilePath },smtp , isNativeMail);
										boolean mailstatus = mailserver.sendMail(true);
										System.out.println("Mailing status - "+mailstatus);
										// If sendMail method gone wrong we will alert to the user.
										if(mailAlertShown==0 && mailstatus == false){
											mailAlertShown++;
											JOptionPane.showMessageDialog(null, "Unable to send the mail, Please provide the permission to send the mail", "emSigner",
													JOptionPane.INFORMATION_MESSAGE);
										}
									}
								} catch (FileNotFoundException fe) {
									// Same in-use check as above; other reasons still let the file
									// be counted.
									errorMessage = fe
											.getMessage()
											.substring(
													fe.getMessage().indexOf("(") + 1,
													fe.getMessage().lastIndexOf(")"));
									if (errorMessage != null
											&& errorMessage
													.equalsIgnoreCase("The process cannot access the file because it is being used by another process")) {
										myLogger.error("Following pdf i.e "
												+ filePath
												+ " is opened. So please close that file.");
										String s = "Sorry! the pdf i.e "
												+ filePath
												+ " is already opened. So please close that file.";
										tray.dispose();
										JOptionPane
												.showOptionDialog(
														null,
														s,
														"emSigner",
														JOptionPane.OK_CANCEL_OPTION,
														JOptionPane.INFORMATION_MESSAGE,
														null, null, null);
										continue;
									}

								}
								
								myLogger.info("Following pdf "
										+ inputFolderFiles[i].getName()
										+ " is signed successfully");
								tray.change(count + 1 + "/" + filesToSign
										+ " PDF(s) signed");
								fileNames.remove(inputFolderFiles[i].getName());
								disableSubmit=true;
								count++;
								

							}

						} else if (status.equalsIgnoreCase("failure")) {
							break;
						}

						else if (status.equalsIgnoreCase("e1002")) {

							continue;
						}
						
						else if (status.equalsIgnoreCase("e1001")) {
					
							{
								
								if ((SignerDetails
										.getSource()) == false) {
									String msg = "Sorry! ("
											+ fileNames.get(i)
											+ ") documents signing failed due to signing feature is not enabled for the documents.";
									tray.dispose();
									JOptionPane.showOptionDialog(null,
											msg, "emSigner", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

								
							}
								continue;
						}
						}
				}
					// Closes the three byte streams for this file once the single-signature branch
					// has finished.
					try {

						bais.close();
						baos.close();
						os.close();
					} catch (IOException e) {
						myLogger.error(e.getMessage(), e);
					}
				}
				// In single-file mode with the no-pages flag set, the dialog names the last name
				// still in fileNames, which is the one file when it was not signed.
				if ((SignerDetails.getSource()) == false) {
					if (noPagesSelected) {
						tray.dispose();
						Iterator it = fileNames.iterator();
						String lastFileName = "";
						while (it.hasNext()) {
							lastFileName = it.next().toString();
						}
						JOptionPane
								.showOptionDialog(
										null,
										"Sorry! ("
												+ lastFileName
												+ ") document signing failed due to document template mismatch. \nPlease try again by choosing suitable template.",
										"emSigner", JOptionPane.OK_CANCEL_OPTION,
										JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

					
				}
				}
				// This logging and the published count run after every protected file, so the
				// totals are updated file by file rather than once.
				if (myLogger.isInfoEnabled()) {
					myLogger.info(count
							+ " PDFs are encrypted and signed successfully.");
					
				}
				SignerDetails.setSignedDocumentcount(count);
				System.out.println("total count=======>" + count);
				if (!(sbInvalidPageNos.toString().equals(""))) {
					if (myLogger.isInfoEnabled()) {
						
						
						myLogger.info("Following pdfs are not signed because page numbers are invalid\n"
								+ sbInvalidPageNos.toString());
					}
				}
				if (!(sbEncryptedSignedPdfs.toString()
						.equalsIgnoreCase(""))) {
					if (myLogger.isInfoEnabled()) {
					
						
						
						myLogger.info("Following pdfs are encrypted and signed. Therefore you cannot sign it again\n"
								+ sbEncryptedSignedPdfs.toString());
					}
				}
			}
			else{
				
				// validPages is reset to true for each plain file; entries that are not regular
				// files ending in "pdf" are skipped here and stay in fileNames.
				validPages = true;
				if (listOfFiles[i].isFile() && listOfFiles[i].getName().toLowerCase().endsWith("pdf")) {
					String filePath = listOfFiles[i].getAbsolutePath();

					totalNoOfFiles++;
				
					PdfReader reader = null;
					try {
						// Same open-and-count step as the protected path, but files that fail with
						// "Bad user password" are skipped without being recorded or reported.
						reader = new PdfReader(filePath);
					} catch (IOException e) {
						if (e.getMessage()
								.equalsIgnoreCase(
										"No message found for pdf.header.not.found")) {
												myLogger.info("Following pdf "
									+ listOfFiles[i].getName()
									+ " is not a supported file type or the file has been damaged.");
		
							status = "failure";
							continue;
						} else if (e.getMessage()
								.equalsIgnoreCase("Bad user password")) {
							{

								continue;
							}

						} else {
							myLogger.error(e.getMessage(), e);
							continue;
						}
					}

					int totalPages = reader.getNumberOfPages();
					reader.close();
					
					int index = 0;
					if (selectPage != null
							&& (selectPage.equalsIgnoreCase("Last") || selectPage
									.equalsIgnoreCase("Add New"))) {
						signatureOnPage = new int[1];
						signatureOnPage[0] = totalPages;
					} else if (selectPage != null
							&& selectPage.equalsIgnoreCase("All")) {
						signatureOnPage = new int[totalPages];
						int pageIndex = 1;
						for (int j = 0; j < signatureOnPage.length; j++) {
							signatureOnPage[j] = pageIndex;
							pageIndex++;
						}

					} else if (selectPage != null
							&& selectPage.equalsIgnoreCase("Even")) {
						List<Integer> evenPagesList = new ArrayList<Integer>();
						for (int p = 1; p <= totalPages; p++) {
							if (p % 2 == 0) {
								evenPagesList.add(p);
								evenPageFound=true;
							}
						}
							// A file with no even page, such as a one-page file, is skipped
							// silently in "Even" mode rather than reported.
							if(evenPageFound==false)
							{
								continue;
							}
							
						signatureOnPage = new int[evenPagesList.size()];
						for (int evenPage : evenPagesList) {
							signatureOnPage[index] = evenPage;
							index++;
						}
					} else if (selectPage != null
							&& selectPage.equalsIgnoreCase("Odd")) {
						List<Integer> oddPagesList = new ArrayList<Integer>();
						for (int p = 1; p <= totalPages; p++) {
							if (p % 2 != 0) {
								oddPagesList.add(p);
							}
						}
						signatureOnPage = new int[oddPagesList.size()];
						for (int oddPage : oddPagesList) {
							signatureOnPage[index] = oddPage;
							index++;
						}
					}

					// signatureOnPage is still null when no page mode and no page-level selection
					// set it, and then the file is not signed.
					if (signatureOnPage != null) {
						for (int p = 0; p < signatureOnPage.length; p++) {
							if (signatureOnPage[p] < 1
									|| signatureOnPage[p] > totalPages) {
								validPages = false;
								sbInvalidPageNos.append(listOfFiles[i]
										.getName() + "\n");
								break;
							}
						}
					}

					if (signatureOnPage != null && validPages) {

						byte[] pdfBytes = null;
						try {

							// Unlike the protected path, a read failure here logs and ends the
							// whole call.
							FileInputStream fis = new FileInputStream(filePath);
							pdfBytes = new byte[fis.available()];
							fis.read(pdfBytes);
							fis.close();
						} catch (Exception ex) {
							myLogger.error(ex.getMessage(), ex);
							return;
						}

						
						// The plain path signs the file's own bytes without encryption; baos
						// receives the signed output.
						bais = new ByteArrayInputStream(pdfBytes);
						baos = new ByteArrayOutputStream();
								
					      	// Same quota rule as the protected path: total grows by this file's
					      	// page count and an overrun asks the user and trims the page list.
					      	if(!(SignerDetails.getTotal().equalsIgnoreCase("infy")))
                                {
				           int allowed= Integer.parseInt(SignerDetails.getTotal());
                                   total+=signatureOnPage.length;
                                   int difference= allowed-total;
			
				
					if(difference<0)
					{
						
						allowed = -difference;
						int choice =JOptionPane.showConfirmDialog(null, "You have left with only "+allowed+" pages.  Continue ??","Alert",JOptionPane.YES_NO_OPTION);
	                    expired=true;
	                        if(choice!=0)
	                        {
	                        return;
	                        }
	                    int newlength[] = new int[allowed];
	                    System.arraycopy(signatureOnPage, 0, newlength, 0,allowed);
	                    signatureOnPage=newlength;
					}
                                }
						if (multipleSigning) {
							// Unlike the protected path, ownerPassword is passed as is and "EVAL"
							// is given as the fourteenth argument.
							status = new PdfSigner().sign(bais, baos,
									privateKey, certificateChain, ownerPassword, true,
									showSignature, signRectangle, signatureOnPage,
									reason, location, imagePath, rList, "EVAL",isloc);
							
							if (status.equalsIgnoreCase("canceled")) {
					
								   SignerDetails.setCancelPressed("true");
									tray.setVisible(false);
									return;
							} else if ((status
									.equalsIgnoreCase("success"))) {
								{
									
									
									myLogger.info("Following pdf i.e "
											+ listOfFiles[i].getName()
											+ " is signed successfully");

									tray.change(count + 1 + "/" + filesToSign
											+ " PDF(s) signed");
									// The name is removed before the output file is written, so a
									// later write failure still leaves it off the failed list.
									fileNames.remove(inputFolderFiles[i].getName());
									count++;
									disableSubmit=true;
								}

							} else if (status.equalsIgnoreCase("failure")) {
								break;
							}

						

							else if (status.equalsIgnoreCase("e1002")) {
								continue;
							}

							else if (status.equalsIgnoreCase("e1001")) {
								
								{
									
									if ((SignerDetails
											.getSource()) == false) {

										
										
										tray.dispose();

										JOptionPane
												.showOptionDialog(
														null,
														"Sorry! ("
																+ fileNames.get(i)
																+ ") document signing failed due to signing feature is not enabled for the document.",
														"emSigner", JOptionPane.OK_CANCEL_OPTION,
														JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

									}

								}
								continue;
							}
						}

						else {
							// Same call with false as the sixth argument; outcomes are handled as
							// in the branch above.
							status = new PdfSigner().sign(bais, baos,
									privateKey, certificateChain, ownerPassword, false,
									showSignature, signRectangle, signatureOnPage,
									reason, location, imagePath, rList, "EVAL",isloc);

							
							if (status.equalsIgnoreCase("canceled")) {
								   SignerDetails.setCancelPressed("true");
									tray.setVisible(false);
									return;
							} else if ((status
									.equalsIgnoreCase("success"))) {
								{
								
								
								
									myLogger.info("Following pdf i.e"
											+ listOfFiles[i].getName()
											+ " is signed successfully");

									tray.change(count + 1 + "/" + filesToSign
											+ " PDF(s) signed");
									count++;
									disableSubmit=true;
									fileNames.remove(inputFolderFiles[i].getName());
								}

							} else if (status.equalsIgnoreCase("failure")) {
								
								break;
							}

							else if (status.equalsIgnoreCase("e1002")) {
						
								continue;
							}
							
							else if (status.equalsIgnoreCase("e1001")) {
								
								{
									

								
									if ((SignerDetails.getSource()) == false) {
										

		
										
										
										tray.dispose();
							

										JOptionPane
												.showOptionDialog(
														null,
														"Sorry! ("
																+ fileNames.get(i)
																+ ") documents signing failed due to signing feature is not enabled for the documents.",
														"emSigner", JOptionPane.OK_CANCEL_OPTION,
														JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

									}

								}
								continue;

							}
						}
						
						// Only a "success" status reaches here, because every other status
						// returns, breaks or continues first.
						byte[] signedBytes = baos.toByteArray();
					
						try {

							bais.close();
							baos.close();
						} catch (IOException e) {
							myLogger.error(e.getMessage(), e);
						}

						try {

							String outFilePath = "";

							FileOutputStream fos = null;
							boolean success=false;
							String outputTargetDirectory = outputdirectory;
							// Same output choices as the protected path, except that the plain
							// path never overwrites the input file.
							if (outputTargetDirectory != null
									&& outputTargetDirectory
											.equalsIgnoreCase("")) {
								fos = new FileOutputStream(
										outputTargetDirectory
												+ "/"
												+ listOfFiles[i]
														.getName());
							} else {
								String dirPath = outputTargetDirectory;
								
								File dir = new File(dirPath);
								
								if (!dir.exists()) {
									 success = dir.mkdir();
								}
								 if (success) {
									fos = new FileOutputStream(
											dirPath
													+ "/"
													+ listOfFiles[i]
															.getName());
									
								}
								 else{
									 fos = new FileOutputStream(
												dirPath
														+ "/"
														+ listOfFiles[i]
																.getName());
								 }
									outFilePath=dirPath+ "/"+ listOfFiles[i].getName();
							}
							
							
							fos.write(signedBytes);
							fos.close();
							// A zero-length result deletes the file that was just written.
							File outFile = new File(outputTargetDirectory+"/"+listOfFiles[i].getName());
							if(signedBytes.length ==0){
								outFile.delete();
							}
							if (sendMail && emailToSend != null) {
								MailF16 mailserver =  new MailF16();
								tray.change("Initiating Mailing request");
								mailserver.configureServer(emailToSend,
										new String[] {  outFilePath },smtp , isNativeMail);
								boolean mailstatus = mailserver.sendMail(true);

								System.out.println("Mailing status - "+mailstatus);
								if(mailAlertShown==0 && mailstatus == false){
									mailAlertShown++;
									JOptionPane.showMessageDialog(null, "Unable to send the mail, Please provide the permission to send the mail", "emSigner",
											JOptionPane.INFORMATION_MESSAGE);
								}
							}

						} catch (FileNotFoundException fe) {
							// When the target is in use, count is lowered to undo the increment
							// made on success, but the name stays removed from fileNames.
							errorMessage = fe
									.getMessage()
									.substring(
											fe.getMessage().indexOf("(") + 1,
											fe.getMessage().lastIndexOf(")"));
							if (errorMessage != null
									&& errorMessage
											.equalsIgnoreCase("The process cannot access the file because it is being used by another process")) {
								tray.dispose();
								JOptionPane
										.showOptionDialog(
												null,
												"Sorry! It seems the document"
														+ listOfFiles[i]
																.getName()
														+ "is opened. Please close and try signing it again.",
												"emSigner",
												JOptionPane.OK_CANCEL_OPTION,
												JOptionPane.INFORMATION_MESSAGE,
												null, null, null);

								
								count--;

								

							}

						} catch (Exception ex) {
							myLogger.error(ex.getMessage(), ex);
							return;
						}

				}
			}

		}

		}
	// endcount is the number of entries not signed, including subfolders and non-PDF entries.
	endcount=fileNames.size();
	
	
	
	
	// Since names are only removed, endcount never exceeds startcount, so this holds in folder
	// mode whenever anything is left unsigned. Example: 5 entries and 3 signed give "(2/5)
	// documents signing failed".
	if((SignerDetails.getSource()==true)&& ((startcount>endcount)||((startcount>=1)&&(startcount==endcount)))&& endcount != 0)
    { 

        String msg= "Sorry! (" + endcount + "/" + startcount+ ") documents signing failed.\n This may have occurred due to one of the following reasons:  \n o Signing feature is not enabled for the document(s) \n o Due to document template mismatch";
		
    
    
			// The message and the remaining names go to the local Applet instance app, while
			// mailFailedFiles is called on the field instance applet.
			app.fetchMsg(msg);
			app.setMsg();
			app.setFiles(fileNames);
			applet.mailFailedFiles(" ");
		   app.setVisible(true);
    }
	
	
	// The final count is published again after the loop, covering the plain path, which does not
	// publish per file.
	SignerDetails.setSignedDocumentcount(count);
	System.out.println("total count=======>" + count);
	// With exactly one signed file the window is disposed here as well as at the end; with more it
	// is left for the final dispose.
	if (count == 1) {
		myLogger.info(count + " PDF is signed successfully.");
		

		tray.dispose();
		
	}
	if (count > 1) {
		myLogger.info(count + " PDFs are signed successfully.");
		
		
	}

	// lastFileName ends up as the last name remaining in fileNames. That is the name shown in the
	// single-file mismatch message.
	if (!(sbInvalidPageNos.toString().equalsIgnoreCase(""))) {
		{

			Iterator it = fileNames.iterator();
			String lastFileName = "";

			while (it.hasNext()) {

				lastFileName = it.next().toString();

			}
			// Folder mode only logs the invalid-page list; single-file mode also shows a dialog
			// naming the file.
			myLogger.info("Following pdfs are not signed because page numbers are invalid\n"
					+ sbInvalidPageNos.toString());
	
			if ((SignerDetails.getSource()) == false) {
			
				

				tray.dispose();
				
				String msg = "Sorry! ("
						+ lastFileName
						+ ") document signing failed due to document template mismatch. \nPlease try again by choosing suitable template.";

				JOptionPane.showOptionDialog(null,
						msg, "emSigner", JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

			}
		}
	}
	// Reached only on normal completion; the early returns above leave the progress window in
	// whatever state they set.
	tray.setVisible(false);
	tray.dispose();
	}
	
	/**
	 * showSignature is always read; the page and location fields are copied only when
	 * pageSelection is false, and pageLevelSelection only when it is true, so the fields of the
	 * branch not taken keep their earlier values (null or false on a new instance).
	 */
	public void setpageConfiguration() {
		// read the parameter informations from gui

		pageSelection = SignerDetails.isPageSelection();
		
		
		showSignature = SignerDetails.isShowSignature();
		if (!pageSelection) {
			selectPage = SignerDetails.getSelectPage();
			pageNumber = SignerDetails.getPageNumber();

			locationSelected = SignerDetails
					.isLocationSelected();
			verticalLocation = SignerDetails.getVerticalLocation();
			horizontalLocation = SignerDetails.getHorizontalLocation();
			leftLocation = SignerDetails.getLeftLocation();
			bottomLocation = SignerDetails.getBottomLocation();
			coordinatesSelected = SignerDetails
					.isCoordinatesSelected();

		} else {
			pageLevelSelection = SignerDetails.getPageLevelSelection();
		}

	}
	

	
	}
