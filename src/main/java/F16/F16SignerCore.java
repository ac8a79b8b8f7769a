/*
 * Signs a PDF read from a stream into an output stream with one detached SHA-256 with RSA
 * signature made from a caller-supplied private key, and reports most outcomes as a status string
 * rather than an exception. The sign method first splits two "~"-delimited specs: one names the
 * appearance image, the stamp and the timestamp server; the other names the pages and box
 * coordinates. It then opens the PDF in append mode, draws any watermark and appearance images as
 * page content, sets up the signature field and hands off to iText with optional timestamp and CRL
 * data. Downloaded images are cached as Base64 text in static fields shared by every instance, and
 * a static page counter grows with each call. A static trust manager array passes certificate
 * checks to the platform's default X509 trust manager.
 */
package F16;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.security.CertificateUtil;
import com.itextpdf.text.pdf.security.CrlClient;
import com.itextpdf.text.pdf.security.CrlClientOffline;
import com.itextpdf.text.pdf.security.ExternalSignature;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.OcspClient;
import com.itextpdf.text.pdf.security.TSAClient;
import com.itextpdf.text.pdf.security.TSAClientBouncyCastle;

import comemu.bcprov.jce.provider.BouncyCastleProvider;
import comemu.bcprov.util.encoders.Base64;

import taldenex.DownloadCRL;
import taldenex.HttpsConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import pro.signer.SignerDetails;

public class F16SignerCore {
	/**
	 * Counts signed pages across every call in the JVM, not per instance; sign adds to it and
	 * pushes the total to SignerDetails.
	 */
	public static int pagecounts = 0;
	/**
	 * "none" means no timestamp server. These four TSA fields are set only by a four-part
	 * selectedImage, so on a reused instance they keep values from an earlier call.
	 */
	String tsaURL = "none";
	String tsaUserName = "";
	String tsaPassword = "";
	String tsaLtv = "";
	/**
	 * Base64 text of the stamp and appearance images, shared by all instances and filled by the
	 * first successful download; later calls reuse it whatever URL they pass, until it fails to
	 * decode and is reset to "".
	 */
	static String loadedStampImageData = "";
	static String loadedAppImageData = "";
	/**
	 * Pages that receive a signature box, in the order their boxes appear in rList; index 0 also
	 * picks the page of the visible signature field.
	 */
	int signatureOnPage[] = null;
	List<String> signatureOnPages = new ArrayList<String>();
	Rectangle signRectangle = null;
	String status = "";

	/**
	 * Declared with a return type, so this is an ordinary method that does nothing, not a
	 * constructor; the class keeps its implicit no-argument constructor.
	 */
	public void F16SignerCore() {

	}

	/**
	 * Returns "success", "canceled", a text starting with "failure", or one of the codes e1002,
	 * e1003 and e1007 for stamper creation and visible-field errors. A page spec that is not a
	 * number, or a malformed pagelevel entry, throws out of this method instead.
	 */
	public String sign(InputStream is, OutputStream os, PrivateKey pk,
			Certificate[] chain, String authorPassword,
			boolean isMultipleAllowed, boolean isVisible,
			String signaturecoordinates, String reason, String location,
			String selectedImage, String signType) {
		TSAClient loadedTsc = null;
		Collection<CrlClient> loadedCrlList = new ArrayList<CrlClient>();
		String ownerPassword = authorPassword;
		PdfReader reader = null;
		PdfStamper stp = null;
		String imageData = "";
		String sigAppearance = "";
		String companyStamp = "";
		// selectedImage has the form image~appearance~stamp with an optional fourth part
		// url##user##pass##ltv; with any other part count, all three stay "" and the TSA fields
		// are untouched.
		String[] content = selectedImage.split("~");
		if (content.length == 3) {
			imageData = content[0].trim();
			sigAppearance = content[1].trim();
			companyStamp = content[2].trim();
		}
		if (content.length == 4) {
			imageData = content[0].trim();
			sigAppearance = content[1].trim();
			companyStamp = content[2].trim();
			// With fewer or more than four "##" parts, only the URL is taken, and the credentials
			// and LTV flag keep their previous values.
			String[] tsaData = content[3].split("##");
			tsaURL = tsaData[0];
			if (!tsaURL.equalsIgnoreCase("false")) {
				if (tsaData.length == 4) {
					tsaUserName = tsaData[1];
					tsaPassword = tsaData[2];
					tsaLtv = tsaData[3];
				}
			}
		}
		try {
			// A non-blank password is trimmed and passed as owner password bytes in the platform
			// default charset; a blank or null one opens the PDF without a password.
			if (ownerPassword != null && (ownerPassword == null || ownerPassword.trim().length() != 0)) {
				reader = new PdfReader(is, ownerPassword.trim().getBytes());
			} else {
				reader = new PdfReader(is);
			}
		} catch (IOException e) {
			// These checks match exact iText message keys. Any other IOException returns
			// "failure".
			status = "failure";
			if (e.getMessage().equalsIgnoreCase("No message found for pdfreader.not.opened.with.owner.password")) {
				status = "failure- signing feature is not enabled for the document";
			}
			if (e.getMessage().equalsIgnoreCase("No message found for pdf.header.not.found")) {
				status = "failure- signing feature is not enabled for the document";
			}
			if (e.getMessage().equalsIgnoreCase("No message found for bad.user.password")) {
				status = "failure- uploaded documents are password protected";
			}

			return status;
		}

		// Coordinates are "pages~box"; a missing "~" falls back to all pages with the box text
		// 25,100,125,150.
		if (signaturecoordinates.isEmpty() || !signaturecoordinates.contains("~")) {
			System.out.println("Signature coordinates null so entered default coordinates");
			signaturecoordinates = "all~25,100,125,150";
		}
		String[] splittedValue = signaturecoordinates.split("~");
		String pagestoSign = splittedValue[0];
		String coordinate = splittedValue[1];
		List<Integer> pagesToBeSignedList = new ArrayList<Integer>();
		List<Rectangle> rList = new ArrayList<Rectangle>();

		int totalPages = reader.getNumberOfPages();
		int pageToBeSigned = 0;
		int i = 0;

		// Builds the full page list 1..totalPages in order; "all" and comma lists filter from it
		// and "last" takes its size.
		for (int j = 1; j <= totalPages; j++){
			pageToBeSigned = j;
			if ((pageToBeSigned > 0) && (!pagesToBeSignedList.contains(pageToBeSigned))) {
				pagesToBeSignedList.add(pageToBeSigned);
			}
		}
		// Box text is left,top,width,height with the top capped at 790. For "25,100,125,150":
		// bottom = 100 - 150 = -50, giving Rectangle(25, -50, 150, 100). Unparseable text instead
		// yields corners (25,100) and (125,150).
		if (!pagestoSign.equalsIgnoreCase("pagelevel")) {
			try {
				String[] numbers = coordinate.split(",");
				float left = Float.valueOf(numbers[0]);
				float top = Float.valueOf(numbers[1]);
				float width = Float.valueOf(numbers[2]);
				float height = Float.valueOf(numbers[3]);
				if (top > 800) {
					top = 790;
				}
				float bottom = top - height;
				signRectangle = new Rectangle(left, bottom, left + width, top);
			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println("Entered default coordinate");
				signRectangle = new Rectangle(25, 100, 125, 150);
			}
		}

		// Each branch adds one box to rList per entry of signatureOnPage in the same order, so
		// later loops read rList.get(x) as the box of page signatureOnPage[x]; a comma list with
		// no page in range is the exception.
		if (pagesToBeSignedList != null) {
			signatureOnPage = new int[pagesToBeSignedList.size()];
			if (pagestoSign.equalsIgnoreCase("all")) {
				signatureOnPage = new int[pagesToBeSignedList.size()];
				for (int pageToSign : pagesToBeSignedList) {
					rList.add(signRectangle);
					signatureOnPage[i] = pageToSign;
					i++;
				}
			} else if (pagestoSign.equalsIgnoreCase("odd")) {
				// For 5 pages, odd gives 1, 3, 5 and even gives 2, 4, each with the same shared
				// box.
				List<Integer> oddPagesList = new ArrayList<Integer>();
				for (int p = 1; p <= totalPages; p++) {
					if ((p % 2) != 0) {
						oddPagesList.add(p);
					}

				}
				signatureOnPage = new int[oddPagesList.size()];
				for (int oddPage : oddPagesList) {
					rList.add(signRectangle);
					signatureOnPage[i] = oddPage;
					i++;
				}

			} else if (pagestoSign.equalsIgnoreCase("even")) {
				List<Integer> evenPagesList = new ArrayList<Integer>();
				for (int p = 1; p <= totalPages; p++) {
					if ((p % 2) == 0) {
						evenPagesList.add(p);
					}

				}
				signatureOnPage = new int[evenPagesList.size()];
				for (int evenPage : evenPagesList) {
					rList.add(signRectangle);
					signatureOnPage[i] = evenPage;
					i++;
				}

			} else if (pagestoSign.equalsIgnoreCase("first")) {
				rList.add(signRectangle);
				signatureOnPage = new int[1];
				signatureOnPage[0] = 1;
			} else if (pagestoSign.equalsIgnoreCase("last")) {
				rList.add(signRectangle);
				signatureOnPage = new int[1];
				signatureOnPage[0] = pagesToBeSignedList.size();
			} else if (pagestoSign.equalsIgnoreCase("pagelevel")) {
				// Each entry is "page->x1,y1,x2,y2" separated by ";", and the numbers are taken as
				// corner points, not as width and height. "2->10,20,110,70;3->..." puts box
				// (10,20)-(110,70) on page 2.
				String[] pageLevel = coordinate.split(";");
				signatureOnPage = new int[pageLevel.length];
				int y = 0;
				for (int x = 0; x < pageLevel.length; x++) {

					String[] pages = pageLevel[x].split("->");
					String[] numbers = pages[1].split(",");
					float x1 = Float.valueOf(numbers[0]);
					float y1 = Float.valueOf(numbers[1]);
					float x2 = Float.valueOf(numbers[2]);
					float y2 = Float.valueOf(numbers[3]);
					signatureOnPage[y] = Integer.parseInt(pages[0]);
					rList.add(new Rectangle(x1, y1, x2, y2));
					y++;
				}
				// A fixed box, so signRectangle is not left null in pagelevel mode, where the box
				// parsing above was skipped.
				signRectangle = new Rectangle(25, 100, 125, 150);
			} else if (pagestoSign.contains(",")) {
				// Pages are matched in document order, not in the order listed. A listed page
				// appears once for each time it is listed. Listed pages beyond the document are
				// dropped; when none is left, page 0 stays and the visible signature rejects it.
				String[] listedPages = pagestoSign.split(",");
				signatureOnPage = new int[listedPages.length];
				for (int pageToSign : pagesToBeSignedList) {
					for (int m = 0; m < listedPages.length; m++) {
						if (pageToSign == Integer.parseInt(listedPages[m])) {
							rList.add(signRectangle);
							signatureOnPage[i] = pageToSign;
							i++;
						}
					}
				}
				if (i > 0) {
					signatureOnPage = Arrays.copyOf(signatureOnPage, i);
				}
			} else {
				// A single page number adds the one box to rList.
				rList.add(signRectangle);
				signatureOnPage = new int[1];
				signatureOnPage[0] = Integer.parseInt(pagestoSign);
			}
		}
		try {
			// Append mode, so existing revisions and signatures stay intact
			stp = PdfStamper.createSignature(reader, os, '\0', null, true);
		} catch (IOException ex) {
			ex.printStackTrace();
			return "e1002";
		} catch (DocumentException ex) {
			ex.printStackTrace();
			return "e1003";
		}

		// "watermark" puts a bundled image under the content of every page at (200,400), rotated
		// 45 degrees. A missing resource leaves img null before it is positioned.
		if (signType.equalsIgnoreCase("watermark")) {
			int m = 1;
			int n = reader.getNumberOfPages();
			Image img = null;
			try {
				URL imageURL = F16SignerCore.class.getClassLoader().getResource("images/emSigner_logo.png");
				img = Image.getInstance(imageURL);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			BaseFont bf = null;
			try {
				bf = BaseFont.createFont("Helvetica", "Cp1252", BaseFont.EMBEDDED);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			img.setAbsolutePosition(200, 400);
			img.setRotationDegrees(45);
			img.setTransparency(new int[] { 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF });
			for (; m < n + 1; m++) {
				PdfContentByte under = stp.getUnderContent(m);
				try {
					under.addImage(img);
				} catch (DocumentException e) {
					e.printStackTrace();
				}
				PdfContentByte over = stp.getOverContent(m);
				over.beginText();
				over.setFontAndSize(bf, 36);
				over.endText();
			}
		} else if (signType.startsWith("watermarktext")) {
			// The text ends at the next hyphen: "watermarktext-DRAFT" draws DRAFT, while
			// "watermarktext-A-B" draws only A; it is stroked in 36 point Helvetica, centered at
			// (250,380) and turned 45 degrees on each page.
			String watermarkData = signType.split("-")[1].trim();
			int m = 1;
			int n = reader.getNumberOfPages();
			BaseFont bf = null;
			BaseFont font = null;
			try {
				bf = BaseFont.createFont("Helvetica", "Cp1252", BaseFont.EMBEDDED);
				font = BaseFont.createFont("Helvetica-Bold", BaseFont.WINANSI, BaseFont.NOT_EMBEDDED);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			for (; m < n + 1; m++) {
				PdfContentByte over = stp.getOverContent(m);
				over.setColorStroke(BaseColor.DARK_GRAY);
				over.setLineWidth(1f);
				over.setLineDash(.4f, .4f, .2f);
				over.beginText();
				over.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_STROKE_CLIP);
				over.setFontAndSize(bf, 36);
				over.showTextAlignedKerned(PdfContentByte.ALIGN_CENTER, watermarkData, 250, 380, 45);
				over.endText();
			}
		} else if (signType.startsWith("watermarkimage")) {
			// The part after the first hyphen is passed to Image.getInstance as a file name or
			// URL, so a path holding another hyphen is cut short.
			String watermarkImage = signType.split("-")[1].trim();
			int m = 1;
			int n = reader.getNumberOfPages();
			Image img = null;
			try {
				img = Image.getInstance(watermarkImage);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			BaseFont bf = null;
			try {
				bf = BaseFont.createFont("Helvetica", "Cp1252", BaseFont.EMBEDDED);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			img.setAbsolutePosition(200, 400);
			img.setRotationDegrees(45);
			img.setTransparency(new int[] { 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF });
			for (; m < n + 1; m++) {
				PdfContentByte under = stp.getUnderContent(m);
				try {
					under.addImage(img);
				} catch (DocumentException e) {
					e.printStackTrace();
				}
			}
		}
		PdfSignatureAppearance sap = stp.getSignatureAppearance();
		if (!reason.equals("") || !reason.isEmpty()) {
			sap.setReason(reason);
		}
		if (!location.equals("") || !location.isEmpty()) {
			sap.setLocation(location);
		}

		// Layered appearance is turned on below only when a company stamp is drawn.
		sap.setAcro6Layers(false);

		Random random = new Random();
		byte[] signnamebytes = new byte[20];
		random.nextBytes(signnamebytes);
		
		// Pages are counted before signing, so a call that later returns failure still adds to the
		// total.
		pagecounts += signatureOnPage.length;
		SignerDetails.setSignedcount(pagecounts);

		// The stamp value is a URL whose download is expected to return Base64 image text. The
		// image becomes the field's graphic, drawn beside the signer description.
		if (!companyStamp.equals("false")) {
			String imageUrlData = null;
			if (loadedStampImageData.equals("")) {
				try {
					System.out.println("Reading stamp image");
					imageUrlData = HttpsConnection.DownloadSource(companyStamp);
					System.out.println("imageUrlData length " + imageUrlData.length());
					loadedStampImageData = imageUrlData;
				} catch (Exception e) {
					System.out.println("Error in reading image from url");
					e.printStackTrace();
				}
			}
			sap.setAcro6Layers(true);
			Image img = null;
			try {

				img = Image.getInstance(Base64.decode(loadedStampImageData));
			} catch (Exception e1) {
				e1.printStackTrace();
				// Data that is no image is dropped from the cache, so the next signing downloads
				// the stamp again.
				loadedStampImageData = "";
			}
			sap.setSignatureGraphic(img);
			sap.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);

		}

		// Only one signature field is made: its box and page come from index 0, and a null field
		// name lets iText generate one. An out-of-range page, such as page 0 from an unmatched
		// list, returns e1007.
		if (isVisible) {
			try {
				sap.setVisibleSignature(rList.isEmpty() ? signRectangle : rList.get(0), signatureOnPage[0], null);
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
				return "e1007";
			}
		}

		// Draws the cached appearance image as ordinary page content on every signed page, at 125
		// by 65 points, next to that page's box. "1" puts it above the box (top+5) unless the top
		// is 715 or more, then below (bottom-70); "2" puts it below unless the bottom is under 70;
		// "3" puts it left (left-130) unless the left is under 130; "4" puts it right (right+5)
		// unless the right is 470 or more. Any other value sets no position.
		if (!sigAppearance.equals("false") && !imageData.equals("false")) {
			if (loadedAppImageData.equals("")) {
				String imageUrlData = null;
				try {
					System.out.println("Reading stamp image from url");
					imageUrlData = HttpsConnection.DownloadSource(imageData);
					System.out.println("imageUrlData length " + imageUrlData.length());
					loadedAppImageData = imageUrlData;
				} catch (Exception e) {
					System.out.println("Error in reading image from url");
					e.printStackTrace();
				}
			}
			for (int x = 0; x < signatureOnPage.length; x++) {
				Image image = null;
				try {
					image = Image.getInstance(Base64.decode(loadedAppImageData));
					// Example with "1": a box with top 100 and left 25 puts the image at (25,105);
					// a box with top 750 and bottom 700 puts it at (25,630).
					float imgTop = rList.get(x).getTop();
					float imgBottom = rList.get(x).getBottom();
					float imgLeft = rList.get(x).getLeft();
					float imgRight = rList.get(x).getRight();
					System.out.println("imgTop " + imgTop);
					System.out.println("imgBottom " + imgBottom);
					System.out.println("sigAppearance= " + sigAppearance);
					if (pagestoSign.equalsIgnoreCase("pagelevel")) {
						if (sigAppearance.equals("1")) {
							if (imgTop < 715) {
								image.setAbsolutePosition(rList.get(x).getLeft(), rList.get(x).getTop() + 5);
							} else {
								image.setAbsolutePosition(rList.get(x).getLeft(), rList.get(x).getBottom() - 70);
							}
						} else if (sigAppearance.equals("2")) {
							if (imgBottom < 70) {
								image.setAbsolutePosition(rList.get(x).getLeft(), rList.get(x).getTop() + 5);
							} else {
								image.setAbsolutePosition(rList.get(x).getLeft(), rList.get(x).getBottom() - 70);
							}
						} else if (sigAppearance.equals("3")) {
							if (imgLeft < 130) {
								image.setAbsolutePosition(rList.get(x).getRight() + 5, rList.get(x).getBottom());
							} else {
								image.setAbsolutePosition(rList.get(x).getLeft() - 130, rList.get(x).getBottom());
							}
						} else if (sigAppearance.equals("4")) {
							if (imgRight < 470) {
								image.setAbsolutePosition(rList.get(x).getRight() + 5, rList.get(x).getBottom());
							} else {
								image.setAbsolutePosition(rList.get(x).getLeft() - 130, rList.get(x).getBottom());
							}
						}
					} else {
						if (sigAppearance.equals("1")) {
							if (imgTop < 715) {
								image.setAbsolutePosition(rList.get(x).getLeft(), rList.get(x).getTop() + 5);
							} else {
								image.setAbsolutePosition(rList.get(x).getLeft(), rList.get(x).getBottom() - 70);
							}
						} else if (sigAppearance.equals("2")) {
							if (imgBottom < 70) {
								image.setAbsolutePosition(rList.get(x).getLeft(), rList.get(x).getTop() + 5);
							} else {
								image.setAbsolutePosition(rList.get(x).getLeft(), rList.get(x).getBottom() - 70);
							}
						} else if (sigAppearance.equals("3")) {
							if (imgLeft < 130) {
								image.setAbsolutePosition(rList.get(x).getRight() + 5, rList.get(x).getBottom());
							} else {
								image.setAbsolutePosition(rList.get(x).getLeft() - 130, rList.get(x).getBottom());
							}
						} else if (sigAppearance.equals("4")) {
							if (imgRight < 470) {
								image.setAbsolutePosition(rList.get(x).getRight() + 5, rList.get(x).getBottom());
							} else {
								image.setAbsolutePosition(rList.get(x).getLeft() - 130, rList.get(x).getBottom());
							}
						}
						
					}
					image.scaleAbsoluteWidth(125);
					image.scaleAbsoluteHeight(65);

				} catch (BadElementException ex) {
					ex.printStackTrace();
				} catch (MalformedURLException ex) {
					ex.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}

				// Data that is no image, such as the text of a failed download, is dropped from the
				// cache so that the next signing downloads it again, and this signing fails.
				if (image == null) {
					loadedAppImageData = "";
					return "failure";
				}
				// The image goes onto the same page index x as its box.
				PdfContentByte pb = stp.getOverContent(signatureOnPage[x]);

				try {
					pb.addImage(image);
					pb = null;
				} catch (DocumentException ex) {
					ex.printStackTrace();
				}

			}

		} else if (imageData != null && !imageData.equals("false")) {
			if (loadedAppImageData.equals("")) {
				String imageUrlData = null;
				try {
					System.out.println("Reading stamp image from url");
					imageUrlData = HttpsConnection.DownloadSource(imageData);
					System.out.println("imageUrlData length " + imageUrlData.length());
					loadedAppImageData = imageUrlData;

				} catch (Exception e) {
					System.out.println("Error in reading image from url");
					e.printStackTrace();
				}
			}

			for (int x = 0; x < signatureOnPage.length; x++) {
				Image image = null;
				try {
					image = Image.getInstance(Base64.decode(loadedAppImageData));
					float fieldTop = rList.get(x).getTop();
					System.out.println("x1 - " + rList.get(x).getLeft());
					System.out.println("y1 - " + rList.get(x).getBottom());
					System.out.println("x2 - " + rList.get(x).getWidth());
					System.out.println("y2 - " + rList.get(x).getTop());
					if (pagestoSign.equalsIgnoreCase("pagelevel")) {
						if (fieldTop < 715) {
							image.setAbsolutePosition(rList.get(x).getLeft(), rList.get(x).getTop() + 5);
						} else {
							image.setAbsolutePosition(rList.get(x).getLeft(), rList.get(x).getBottom() - 70);
						}
					} else {
						if (fieldTop < 715) {
							System.out.println("testttt----------- " + (rList.get(x).getTop() + 5));
							image.setAbsolutePosition(rList.get(x).getLeft(), rList.get(x).getTop() + 5);
						} else {

							System.out.println("testttt- " + (rList.get(x).getBottom() - 70));
							image.setAbsolutePosition(rList.get(x).getLeft(), rList.get(x).getBottom() - 70);

						}
					}
					image.scaleAbsoluteWidth(125);
					image.scaleAbsoluteHeight(65);

				} catch (BadElementException ex) {
					ex.printStackTrace();
				} catch (MalformedURLException ex) {
					ex.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}

				if (image == null) {
					loadedAppImageData = "";
					return "failure";
				}
				// As in the loop above, box x and page x are paired, so the image lands on the
				// page whose box it follows.
				PdfContentByte pb = stp.getOverContent(signatureOnPage[x]);

				try {
					pb.addImage(image);
					pb = null;
				} catch (DocumentException ex) {
					ex.printStackTrace();
				}

			}

		}

		// When multiple signatures are not allowed, this signature certifies the document with no
		// changes allowed, so later revisions break the certification.
		if (isMultipleAllowed) {
			sap.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
		} else {
			sap.setCertificationLevel(PdfSignatureAppearance.CERTIFIED_NO_CHANGES_ALLOWED);
		}
		try {
			// iText hashes the document with the algorithm named here and passes the signed
			// attributes to sign, so getHashAlgorithm, getEncryptionAlgorithm and the JCA name
			// SHA256withRSA must agree with each other and with the key type.
			ExternalSignature externalsignature = new ExternalSignature() {

				public String getHashAlgorithm() {
					return "SHA256";
				}

				public String getEncryptionAlgorithm() {
					return "RSA";

				}

				public byte[] sign(byte[] message) throws GeneralSecurityException {
					Signature signer = Signature.getInstance("SHA256withRSA");
					signer.initSign(pk);
					signer.update(message);

					return signer.sign();
				}
			};
			Collection<CrlClient> crlList = new ArrayList<CrlClient>();
			// No OCSP client is used, so revocation data can come only from the CRLs gathered
			// below.
			OcspClient ocspClient = null;
			// A timestamp client is built only when a TSA part set a URL other than "none" or the
			// disabled value "false". Credentials are used only when both are non-empty.
			if (!tsaURL.equalsIgnoreCase("none") && !tsaURL.equalsIgnoreCase("false")) {
				if (!tsaUserName.isEmpty() && !tsaPassword.isEmpty()) {
					System.out.println("creating tsc client with username and password");
					loadedTsc = new TSAClientBouncyCastle(tsaURL, tsaUserName, tsaPassword);
				} else {
					System.out.println("creating tsc client without username and password");
					loadedTsc = new TSAClientBouncyCastle(tsaURL);
				}
			}

			if (tsaLtv.equalsIgnoreCase("true") && chain.length < 0) {
				System.out.println("Certificate chain length invalid");
				return "failure - Insufficient certificate chain";
			}
			// With LTV on, every chain certificate that names a CRL URL has its CRL downloaded as
			// Base64 and embedded offline; certificates without a URL are skipped, and a download
			// that reports failure aborts the whole signing.
			if (tsaLtv.equalsIgnoreCase("true")) {

				for (int k = 0; k < chain.length; k++) {
					X509Certificate certificate = (X509Certificate) chain[k];
					String crlUrl = CertificateUtil.getCRLURL(certificate);
					System.out.println("Certificate CRL: " + crlUrl);
					/* Generating the CRL byte array */
					if (crlUrl != null) {
						DownloadCRL downloadCRL = new DownloadCRL();
						String crlBase64 = downloadCRL.fileUrl(crlUrl);
						if (crlBase64.startsWith(("failure"))) {
							System.out.println("failure - Unable to download the CRL");
							return "failure - Unable to download the CRL";
						}
						CrlClient crlClient = new CrlClientOffline(Base64.decode(crlBase64));
						crlList.add(crlClient);
					}
				}
				System.out.println("Generating crl bytes" + crlList);
				// Without LTV this list stays the empty one created at the start, so no CRLs are
				// embedded.
				loadedCrlList = crlList;
			}
			BouncyCastleProvider bcProvider = new BouncyCastleProvider();
			// The provider is registered on each call; Security.addProvider does nothing and
			// returns -1 when one of the same name is already installed. An estimated size of 0
			// lets iText work out the space to reserve for the signature.
			Security.addProvider(bcProvider);
			MakeSignature.signDetached(sap, externalsignature, chain, loadedCrlList, ocspClient, loadedTsc, bcProvider.getName(), 0,true);

		} catch (Exception e) {
			e.printStackTrace();
			// An exception whose message contains one of these three texts maps to "canceled";
			// every other exception, including a null message, maps to "failure".
			if (e.getLocalizedMessage() != null && e.getLocalizedMessage().contains("The operation was canceled by the user.")) {
				return "canceled";
			} else if (e.getLocalizedMessage() != null && e.getLocalizedMessage().contains("An internal error occurred.")) {
				return "canceled";
			} else if (e.getLocalizedMessage() != null && e.getLocalizedMessage().contains("The action was cancelled by the user.")) {
				return "canceled";
			} else {
				return "failure";
			}

		}

		return "success";

	}

	/**
	 * Holds one trust manager that looks up the platform default on every call and passes each
	 * check to it. If that lookup fails, getAcceptedIssuers returns an empty array while the check
	 * methods throw CertificateException.
	 */
	static javax.net.ssl.TrustManager[] defaultTrustManagers = new javax.net.ssl.TrustManager[] { new javax.net.ssl.X509TrustManager() {
		public java.security.cert.X509Certificate[] getAcceptedIssuers() {
			try {
				return defaultTrustManager().getAcceptedIssuers();
			} catch (CertificateException e) {
				return new X509Certificate[0];
			}
		}

		public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
			defaultTrustManager().checkClientTrusted(certs, authType);
		}

		public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
			defaultTrustManager().checkServerTrusted(certs, authType);
		}
	} };

	/**
	 * Initialising with a null KeyStore makes the factory use the JVM's default trust store; the
	 * first X509TrustManager it yields is returned. Any security error is wrapped in
	 * CertificateException so callers see only that type.
	 */
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No X509TrustManager available");
	}

}
