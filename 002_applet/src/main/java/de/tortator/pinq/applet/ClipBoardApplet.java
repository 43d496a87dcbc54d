package de.tortator.pinq.applet;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.ProxySelector;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.text.html.parser.ParserDelegator;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import netscape.javascript.JSObject;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Applet that takes text, an image or an image file from the system clipboard, previews it and
 * posts it as a JAXB-marshalled Attachment XML to the upload servlet. The hosting page must define
 * the JavaScript functions disableAppletCloseButton, enableAppletCloseButton and
 * hideClipboardDialog.
 */
public class ClipBoardApplet extends JApplet {

	/**
	 * Builds a new client that shares the base client's connection manager and params, registers
	 * https on port 443 with a TLS context using the default trust managers, and routes through
	 * the JVM's default ProxySelector. On any failure it returns null, so the getParams() call in
	 * upload() throws, and the upload button listener reports that as an upload error.
	 */
	public HttpClient wrapClient(HttpClient base) {
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			// use the default trust managers
			ctx.init(null, null, null);
			SSLSocketFactory ssf = new SSLSocketFactory(ctx);
			ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			ClientConnectionManager ccm = base.getConnectionManager();
			SchemeRegistry sr = ccm.getSchemeRegistry();
			// The route planner keeps a reference to the same scheme registry, so the https scheme
			// registered on the next line is also visible to it.
			ProxySelectorRoutePlanner routePlanner = new ProxySelectorRoutePlanner(sr, ProxySelector.getDefault());
			sr.register(new Scheme("https", ssf, 443));
			// Reusing ccm means the shutdown() in the upload worker closes the base client's
			// connections too. Each upload builds a fresh base client.
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient(ccm, base.getParams());
			defaultHttpClient.setRoutePlanner(routePlanner);
			return defaultHttpClient;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static final String C_JSESSIONID = "JSESSIONID";

	private static final long serialVersionUID = 1L;
	/**
	 * Resolved against getCodeBase() in upload(), so the servlet lies two directory levels above
	 * the applet's code base.
	 */
	private static final String UPLOAD_SERVLET = "../../clipboardAppletServlet";
	private static final String PROGRESS_ICON = "images/ajax_loader_small_gray.gif";

	/**
	 * Maximum file size in MB (2^10 = 1.024). 1024^2 = 1.048.576 (1MB) * 5 =
	 * 5.242.880 (5MB)
	 */
	private static final int MAXIMUM_UPLOAD_SIZE = 1024 * 1024 * 5;

	/**
	 * Maximum characters of a file name.
	 */
	private static final int MAXIMUM_FILENAME_LENGTH = 64;

	/**
	 * Maximum characters of a description acompanying the attached object.
	 */
	private static final int MAXIMUM_DESCRIPTION_LENGTH = 128;

	/**
	 * Connection timeout in milliseconds 60.000ms = 1 Minute
	 */
	private static final int CONNECTION_TIMEOUT = 1000 * 60 * 1;

	/**
	 * Socket timeout in milliseconds 900.000ms = 15 Minutes
	 */
	private static final int SOCKET_TIMEOUT = 1000 * 60 * 15;

	/**
	 * clipboard instance
	 */
	private final Clipboard clipboard = getToolkit().getSystemClipboard();

	/**
	 * parser delegator
	 */
	ParserDelegator workaround;

	/**
	 * background panel
	 */
	private JPanel backgroundPanel;

	/**
	 * allows scrolling through the preview content
	 */
	private JScrollPane previewScroller;

	/**
	 * preview description label
	 */
	private JLabel previewLabel;

	/**
	 * attachment description label
	 */
	private JLabel descriptionLabel;

	/**
	 * JLabel to render an image to
	 */
	private JLabel imagePreview;

	/**
	 * button to load data from clipboard
	 */
	private JButton pasteButton;

	/**
	 * button to upload data from clipboard to server
	 */
	private JButton uploadButton;

	/**
	 * button to clear the preview
	 */
	private JButton clearButton;

	/**
	 * description text
	 */
	private JTextField descriptionField;

	/**
	 * the image loaded from the clipboard or a file
	 */
	private BufferedImage image;

	/**
	 * the type of image to upload
	 */
	private String imageType;

	/**
	 * the text loaded from the clipboard or a file
	 */
	private String text;

	/**
	 * status information label
	 */
	private JLabel statusBar;

	/**
	 * resource bundle containing messages
	 */
	private Messages msg;

	/**
	 * progress indication icon
	 */
	private Icon icon;

	/**
	 * UUID
	 */
	private String uuid;

	/**
	 * The objectId passed as applet parameter
	 */
	private String objectId;

	/**
	 * The objectType passed as applet parameter
	 */
	private String objectType;

	/**
	 * the session id of the web application using this applet
	 */
	private String sessionId;

	/**
	 * The mandatorId passed as applet parameter
	 */
	private String mandatorId;

	/**
	 * The userId passed as applet parameter
	 */
	private String userId;

	/**
	 * The teamId passed as applet parameter
	 */
	private String teamId;

	@Override
	public void init() {
		this.workaround = new ParserDelegator();
		// read parameters
		readParameters();

		// set locale (en/de)
		setLocale();
		// Must follow setLocale(), because it reads getLocale(). createUI() depends on msg, so
		// this has to happen before the UI is built.
		this.msg = new Messages(getLocale());

		// create ui
		try {
			// init() blocks until the UI is built on the event dispatch thread. A failure is only
			// printed, and init() carries on.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					createUI();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("");
		System.out.println("applet initialized.");

	}

	@Override
	public void stop() {
		super.stop();
		System.out.println("applet stopped.");
	}

	@Override
	public void destroy() {
		// stop() runs before super.destroy(), so "applet stopped." is printed on every destroy,
		// including through close().
		stop();
		super.destroy();
	}

	/**
	 * Closes the applet.
	 */
	public void close() {
		destroy();
	}

	/**
	 * Fetches the language code from the parameter list. In case the code is
	 * "de" it is switched to german, otherwise it is switched to
	 * english/default.
	 */
	private void setLocale() {
		String languageCode = getParameter("languageCode");
		// A null or blank value defaults to "en". Any code other than "de" (compared
		// case-insensitively) selects English.
		languageCode = languageCode == null || languageCode.trim().length() == 0 ? "en" : languageCode;
		if (languageCode.equalsIgnoreCase("de")) {
			setLocale(Locale.GERMAN);
		} else {
			setLocale(Locale.ENGLISH);
		}
	}

	private void readParameters() {
		this.uuid = readParameter("uuid");
		this.objectId = readParameter("objectId");
		this.objectType = readParameter("objectType");
		this.sessionId = readParameter("sessionId");
		this.mandatorId = readParameter("mandatorId");
		this.userId = readParameter("userId");
		this.teamId = readParameter("teamId");
	}

	private String readParameter(String name) {
		String value = getParameter(name);
		// A missing parameter becomes "". upload() treats that as absent: ids become -1 and the
		// uuid becomes a random one.
		return value == null ? "" : value;
	}

	/**
	 * Creates the user interface.
	 */
	private void createUI() {
		// default color
		Color bg = new Color(221, 221, 221);

		// background panel + layout
		this.backgroundPanel = new JPanel();
		this.backgroundPanel.setBackground(bg);
		this.backgroundPanel.setLayout(new GridBagLayout());

		// preview label
		this.previewLabel = new JLabel(this.msg.getString("applet.preview"));

		// image label
		this.imagePreview = new JLabel();
		this.imagePreview.setVerticalAlignment(JLabel.TOP);

		// make text display scrollable
		this.previewScroller = new JScrollPane(this.imagePreview);
		this.previewScroller.setPreferredSize(new Dimension(600, 400));
		this.previewScroller.setMinimumSize(new Dimension(600, 400));

		// clear button
		this.clearButton = new JButton(this.msg.getString("applet.clear"));
		this.clearButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				clearPreview();
				clearStatusMessage();
				updatePreview();
			}
		});

		// paste button
		this.pasteButton = new JButton(this.msg.getString("applet.paste"));
		this.pasteButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pasteDataFromClipboard();
			}
		});

		// upload button
		this.uploadButton = new JButton(this.msg.getString("applet.upload"));
		this.uploadButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					upload();
				} catch (Exception ex) {
					ex.printStackTrace();
					setErrorMessage(ClipBoardApplet.this.msg.getString("applet.error.upload"), ex.getMessage());
				}
			}
		});

		// desciption label
		this.descriptionLabel = new JLabel(this.msg.getString("applet.description"));

		// description text
		this.descriptionField = new JTextField();
		MaxLengthTxtDoc maxLength = new MaxLengthTxtDoc(MAXIMUM_DESCRIPTION_LENGTH);
		this.descriptionField.setDocument(maxLength);

		// progress icon
		try {
			// Any failure, including a missing resource, leaves icon null, so uploads show no
			// progress icon.
			this.icon = new ImageIcon(this.getClass().getClassLoader().getResource(PROGRESS_ICON));
		} catch (Exception e) {
			this.icon = null;
		}

		// default status message
		this.statusBar = new JLabel(" ");
		this.statusBar.setVerticalAlignment(JLabel.TOP);
		this.statusBar.setPreferredSize(new Dimension(600, 32));
		this.statusBar.setMinimumSize(new Dimension(600, 32));
		this.statusBar.setMaximumSize(new Dimension(600, 32));
		this.statusBar.setVerticalTextPosition(JLabel.TOP);
		this.statusBar.setHorizontalTextPosition(JLabel.RIGHT);
		Font f = this.statusBar.getFont();
		// XOR toggles bold: a plain font becomes bold, and an already bold font becomes plain.
		this.statusBar.setFont(f.deriveFont(f.getStyle() ^ Font.BOLD));

		// layout components
		layoutComponents();

		// apply layout
		Container container = getContentPane();
		container.setLayout(new GridBagLayout());

		// A single cell with weights of 1.0 and NORTHWEST anchoring keeps the panel at its
		// preferred size in the top-left corner instead of centring it.
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		container.add(this.backgroundPanel, c);
		container.setBackground(bg);

		// request focus for background panel
		this.backgroundPanel.requestFocusInWindow();

	}

	private void layoutComponents() {
		GridBagConstraints c;

		// layout ui
		// preview label
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(5, 10, 0, 0);
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.gridwidth = 2;
		this.backgroundPanel.add(this.previewLabel, c);

		// preview scroller
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.NORTHWEST;
		// top, left, bottom, right
		c.insets = new Insets(2, 10, 0, 0);
		c.gridx = 0;
		c.gridy = 1;
		// Extra width is split 95 to 5 between the preview column and the button column.
		c.weightx = 0.95;
		c.gridheight = 2;
		c.gridwidth = 1;
		// The preview spans rows 1 and 2, next to the paste and clear buttons.
		this.backgroundPanel.add(this.previewScroller, c);

		// paste button
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		// top, left, bottom, right
		c.insets = new Insets(2, 5, 0, 10);
		c.weightx = 0.05;
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		this.backgroundPanel.add(this.pasteButton, c);

		// clear button
		c = new GridBagConstraints();
		c.weightx = 0.05;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(5, 5, 0, 10);
		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 2;
		this.backgroundPanel.add(this.clearButton, c);

		// description
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(20, 10, 0, 0);
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 1.0;
		c.gridwidth = 2;
		this.backgroundPanel.add(this.descriptionLabel, c);

		// description text
		c = new GridBagConstraints();
		// top, left, bottom, right
		c.insets = new Insets(2, 9, 0, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 0;
		c.gridy = 4;
		c.weightx = 0.95;
		this.backgroundPanel.add(this.descriptionField, c);

		// upload button
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(0, 5, 0, 10);
		c.weightx = 0.05;
		c.gridx = 1;
		c.gridy = 4;
		this.backgroundPanel.add(this.uploadButton, c);

		// status bar
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 1;
		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 2;
		c.insets = new Insets(10, 10, 0, 0);
		this.backgroundPanel.add(this.statusBar, c);
	}

	/**
	 * Clears the status meassage.
	 */
	private void clearStatusMessage() {
		setStatusMessage(null);
	}

	/**
	 * Sets the status message below the preview area.
	 * 
	 * @param statusMessage
	 *            the status to set
	 */
	private void setStatusMessage(final String statusMessage) {
		this.statusBar.setText(statusMessage);
		this.statusBar.repaint();
	}

	/**
	 * Renders a HTML error message below the preview area.
	 * 
	 * @param statusMessage
	 *            the status message to render
	 * @param errorMessage
	 *            the error message to render
	 */
	private void setErrorMessage(final String statusMessage, final String errorMessage) {
		// The <html> wrapper makes the JLabel render <br> as a line break. Both messages are
		// inserted as is, so any markup they contain is rendered.
		setStatusMessage(new StringBuilder("<html>").append(statusMessage).append("<br>").append(errorMessage).append("</html>")
				.toString());
	}

	/**
	 * Pastes the content of the clipboard into the preview.
	 */
	private void pasteDataFromClipboard() {
		// clear
		clearPreview();

		// get transferable
		Transferable data = this.clipboard.getContents(null);

		// check data
		if (data != null) {

			// put
			try {

				// The flavor order decides precedence: a clipboard offering both text and an image
				// is taken as text, and a file list wins over an image.
				if (data.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					this.text = (String) data.getTransferData(DataFlavor.stringFlavor);

				} else if (data.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					@SuppressWarnings("unchecked")
					List<File> files = (List<File>) data.getTransferData(DataFlavor.javaFileListFlavor);
					// Only the first file of the list is taken; any others are ignored.
					File file = files.get(0);
					this.text = file.getName();

					if (FileTypes.isSupportedImageType(this.text)) {
						// The name must be shorter than the limit, so at most 63 characters pass.
						if (this.text.length() < MAXIMUM_FILENAME_LENGTH) {
							this.imageType = FileTypes.getImageType(this.text);
							this.image = ImageIO.read(file);
							// No image reader could decode the file, so its content is no supported image.
							if (this.image == null) {
								// clear image data
								clearPreview();
								setErrorMessage(this.msg.getString("applet.error.image.notsupported"), this.msg.getString("applet.error.validfiletypes"));
							}
						} else {
							// clear image data
							clearPreview();
							setStatusMessage(this.msg.getString("applet.error.data.filenametoolong", MAXIMUM_FILENAME_LENGTH));
						}
					} else {
						// clear image data
						clearPreview();
						setErrorMessage(this.msg.getString("applet.error.image.notsupported"), this.msg.getString("applet.error.validfiletypes"));
					}
				} else if (data.isDataFlavorSupported(DataFlavor.imageFlavor)) {
					this.image = (BufferedImage) data.getTransferData(DataFlavor.imageFlavor);
					// Clipboard images carry no file name, so they are tagged jpg. That sends them
					// through adaptJpegImageWithAlphaChannel unless they are already TYPE_INT_RGB.
					this.imageType = "jpg";
				}

			} catch (UnsupportedFlavorException e) {
				// clear image data
				clearPreview();
				setErrorMessage(this.msg.getString("applet.error.clipboard"), this.msg.getString("applet.error.data.notsupported"));

			} catch (IOException ufe) {
				// clear image data
				clearPreview();
				setErrorMessage(this.msg.getString("applet.error.clipboard"), ufe.getMessage());
				ufe.printStackTrace();
			} catch (Exception e) {
				setErrorMessage(this.msg.getString("applet.error.clipboard"), e.getMessage());
				e.printStackTrace();
			}

			// This runs even after a failed paste. It does nothing once clearPreview has set the
			// image to null.
			adaptJpegImageWithAlphaChannel();

			updatePreview();
		}
	}

	/**
	 * Sets a white background for jpeg images that contain alpha channels.
	 */
	private void adaptJpegImageWithAlphaChannel() {
		// make jpegs have white background
		if (image != null && FileTypes.isJpgImage(imageType) && image.getType() != BufferedImage.TYPE_INT_RGB) {
			// get width/height of image
			int w = image.getWidth(null);
			int h = image.getHeight(null);

			// create a new - this time RGB - image
			BufferedImage newImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

			// render the RGB image based on the current image
			ImageIcon imageIcon = new ImageIcon(image);
			ImageObserver observer = imageIcon.getImageObserver();

			// set background to white and draw the new image on top
			Graphics graphics = newImage.getGraphics();
			graphics.setColor(Color.white);
			graphics.fillRect(0, 0, w, h);
			graphics.drawImage(imageIcon.getImage(), 0, 0, observer);
			graphics.dispose();

			// use the new image from now on
			image = newImage;
		}
	}

	private void updatePreview() {
		// Text is shown only when there is no image. When both are null, the label keeps whatever
		// clearPreview left.
		if (this.image == null) {
			if (this.text != null) {
				// render text to html with <br>, its markup characters escaped
				this.imagePreview.setText(new StringBuilder("<html>").append(this.text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
						.replaceAll("\r\n", "\n").replaceAll("\n", "<br>"))
						.append("</html>").toString());
			}
		} else {
			// render image to label
			this.imagePreview.setIcon(new ImageIcon(this.image));
		}

		this.imagePreview.repaint();
	}

	/**
	 * Resets the state of the applet.
	 */
	public void reset() {
		System.out.println("resetting applet...");
		clearComponents(false);
	}

	/**
	 * false disables all input and shows the progress icon in the status bar. true re-enables
	 * input and removes the icon.
	 */
	private void toggleUiState(boolean state) {
		this.pasteButton.setEnabled(state);
		this.uploadButton.setEnabled(state);
		this.clearButton.setEnabled(state);
		this.descriptionField.setEnabled(state);
		this.descriptionField.setEditable(state);
		this.imagePreview.setEnabled(state);

		if (state) {
			this.statusBar.setIcon(null);
		} else {
			this.statusBar.setIcon(this.icon);
		}
	}

	private void clearComponents(boolean repaint) {
		// clear
		clearPreview();

		// clear description
		this.descriptionField.setText(null);
	}

	private void clearPreview() {
		this.image = null;
		this.imageType = null;
		this.text = null;
		this.imagePreview.setIcon(null);
		this.imagePreview.setText(null);
		// This also clears the status text, so each paste starts without the previous message.
		this.statusBar.setText(null);
	}

	private boolean isDataAvailable() {
		if (!isImageAvailable() && !isTextAvailable()) {
			return false;
		}

		return true;
	}

	private boolean isImageAvailable() {
		if (this.image != null) {
			return true;
		}

		return false;
	}

	private boolean isTextAvailable() {
		// Text counts only when no image is loaded, and an empty string counts as no data.
		if (this.image == null && this.text != null && this.text.length() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Removes leading and ending whitespaces from the content of the given
	 * textfeld.
	 * 
	 * @param field
	 */
	private void trimField(final JTextField field) {
		if (field != null) {
			String text = field.getText();
			if (text != null) {
				field.setText(text.trim());
			}
		}
	}

	/**
	 * Uploads the previewed content to the server.
	 * 
	 * @throws Exception
	 */
	private void upload() throws Exception {
		// check data
		if (isDataAvailable()) {

			// trim description
			trimField(this.descriptionField);

			// create URL
			final URL url = new URL(getCodeBase(), UPLOAD_SERVLET);

			// http entitys
			final HttpClient httpClient = wrapClient(new DefaultHttpClient());
			HttpParams params = httpClient.getParams();
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
			final HttpPost httpPost = new HttpPost(url.toURI());

			String newSessionID = "";
			if ((this.sessionId != null) && (this.sessionId.length() > 0)) {
				System.out.println("sessionId found (" + this.sessionId.length() + ")");
				newSessionID = UUID.randomUUID().toString().toUpperCase().replace("-", "");
				System.out.println("newSessionID is " + newSessionID + "(" + newSessionID.length() + ")");
				if (this.sessionId.contains(".")) { // Is there a load balancer in the chain?
					System.out.println("Load-Balancer found");
					String delimiter = "\\.";
					String[] sessionParts = sessionId.split(delimiter);
					for (int i = 0; i < sessionParts.length; i++) {
						System.out.println("sessionPart " + i + " has length " + sessionParts[i].length());
					}
					if ((sessionParts != null) && (sessionParts.length > 1)) {
						newSessionID = newSessionID + "." + sessionParts[1]; // Appended BackendServerID
					}
				} else {
					System.out.println("No Load-Balancer found");
				}
			} else {
				System.out.println("No SessionID found!!!");
				// With no sessionId parameter, a random id is made up: the 36-character UUID minus
				// its 4 hyphens gives 32 upper-case hex characters.
				this.sessionId = (UUID.randomUUID().toString().toUpperCase().replace("-", ""));
				System.out.println("New SessionID created (" + this.sessionId.length() + ")");
			}

			// The cookie carries this.sessionId, which is either the page's session id or the id
			// generated above.
			httpPost.setHeader("Cookie", "JSESSIONID=" + this.sessionId);

			// create attachment object
			Attachment attachment = new Attachment();
			// The description is sent as Base64 of its UTF-8 bytes, so an empty field sends an
			// empty string.
			attachment.setDescription(Base64.encodeBase64String(descriptionField.getText().getBytes("UTF-8")));
			attachment.setUuid(this.uuid != null && !this.uuid.isEmpty() ? this.uuid : UUID.randomUUID().toString());
			// An empty parameter becomes -1. A non-numeric value throws NumberFormatException,
			// which the upload button listener shows as an upload error.
			attachment.setObjectId(Integer.parseInt(this.objectId != null && !this.objectId.isEmpty() ? this.objectId : "-1"));
			attachment.setObjectType(objectType);
			attachment.setSessionId(this.sessionId);
			attachment.setMandatorId(Integer.parseInt(this.mandatorId != null && !this.mandatorId.isEmpty() ? this.mandatorId : "-1"));
			attachment.setUserId(Integer.parseInt(this.userId != null && !this.userId.isEmpty() ? this.userId : "-1"));
			attachment.setTeamId(Integer.parseInt(this.teamId != null && !this.teamId.isEmpty() ? this.teamId : "-1"));

			String content = Base64.encodeBase64String("".getBytes());

			// track state of file too big
			boolean maximumFileSizeExceeded = false;

			// check image or text
			if (isImageAvailable()) {

				// create istream from image
				ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
				ImageIO.write(this.image, this.imageType, bos);
				bos.flush();
				byte[] imageData = bos.toByteArray();
				bos.close();

				// image too big?
				if (exceedsMaximumFileSize(imageData.length)) {
					maximumFileSizeExceeded = true;
				} else {
					// create base64 encoded string
					content = Base64.encodeBase64String(imageData);
					// set content type
					attachment.setContentType("image/" + imageType);
				}

			} else if (isTextAvailable()) {

				// normalize all newlines to CRLF
				this.text = this.text.replaceAll("(\r\n|\r|\n)", "\r\n");

				// text too big?
				if (!exceedsMaximumFileSize(this.text.getBytes("UTF-8").length)) {
					// create base64 encoded string
					content = Base64.encodeBase64String(this.text.getBytes("UTF-8"));
					// set content type
					attachment.setContentType("text/plain");
				} else {
					maximumFileSizeExceeded = true;
				}
			} else {
				maximumFileSizeExceeded = true;
			}

			// file too big?
			if (!maximumFileSizeExceeded) {
				// set content
				attachment.setContent(content);

				// create xml from object
				StringWriter sw = new StringWriter();
				JAXBContext jaxbContext = JAXBContext.newInstance(Attachment.class);
				Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
				jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				jaxbMarshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
				jaxbMarshaller.marshal(attachment, sw);
				String attachmentXML = sw.toString();

				// prepare upload
				httpPost.setHeader("Content-Type", "application/xml");
				httpPost.setEntity(new StringEntity(attachmentXML, "UTF-8"));

				// toggle UI
				toggleUiState(false);
				setStatusMessage(this.msg.getString("applet.uploading"));

				// start upload thread
				final JSObject jsContext = JSObject.getWindow(this);
				jsContext.call("disableAppletCloseButton", null);
				Thread worker = new Thread() {
					// did an exception occur?
					boolean exceptionOccured;

					public void run() {
						// The HTTP call runs off the event dispatch thread. Every UI update from
						// here goes through invokeLater.
						try {
							// execute http post method
							HttpResponse response = httpClient.execute(httpPost);
							// Only 200 counts as success. Any other code sets the flag so the
							// finally block keeps the dialog open.
							final int statusCode = response.getStatusLine().getStatusCode();

							// mark failure before the finally block decides whether to close
							if (statusCode != 200) {
								exceptionOccured = true;
							}

							// show error messages if upload was not successfull
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									switch (statusCode) {
									case 200:
										clearComponents(true);
										setStatusMessage(ClipBoardApplet.this.msg.getString("applet.success"));
										break;
									default:
										// did an error occur?
										exceptionOccured = true;

										// A message key is looked up per status code; for example,
										// 413 uses "applet.error.upload.413". A null or empty
										// result falls back to the generic message followed by the
										// number.
										String errorCode = ClipBoardApplet.this.msg.getString("applet.error.upload." + statusCode);
										if (errorCode != null && !errorCode.isEmpty()) {
											setStatusMessage(errorCode);
										} else {
											setErrorMessage(ClipBoardApplet.this.msg.getString("applet.error.upload"), Integer.toString(statusCode));
										}
										break;
									}
									toggleUiState(true);
								}
							});

						} catch (Exception ex) {
							// did an error occur?
							exceptionOccured = true;

							ex.printStackTrace();

							// render error message below preview
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									setErrorMessage(ClipBoardApplet.this.msg.getString("applet.error.upload"), ex.getMessage());
									toggleUiState(true);
								}
							});

						} finally {
							// This runs on success and on failure, so the close button is always
							// re-enabled and connections are released.
							httpClient.getConnectionManager().shutdown();
							jsContext.call("enableAppletCloseButton", null);

							// close the dialog by JavaScript? We should - in
							// case of exceptions - not close the dialog as the
							// user may want to paste something else from the
							// clipboard.
							if (!exceptionOccured) {
								// closing the dialog is implemented in JS
								// function hideClipboardDialog
								jsContext.call("hideClipboardDialog", null);
								// After success the applet destroys itself from this worker
								// thread.
								ClipBoardApplet.this.close();
							}
						}
					}
				};
				// important: start worker thread
				worker.start();

			} else {
				// The limit is reported in bytes (5242880), not in MB.
				setStatusMessage(this.msg.getString("applet.error.upload.maximumfilesizeexceeded", MAXIMUM_UPLOAD_SIZE));
			}
		} else {
			setStatusMessage(this.msg.getString("applet.nodata"));
		}
	}

	/**
	 * Checks if the given size is greater than MAXIMUM_UPLOAD_SIZE.
	 * 
	 * @param size
	 * @return
	 */
	private boolean exceedsMaximumFileSize(int size) {
		// Exactly 5,242,880 bytes is still accepted; 5,242,881 is rejected.
		if (size > MAXIMUM_UPLOAD_SIZE) {
			return true;
		}
		return false;
	}

	public class MaxLengthTxtDoc extends PlainDocument {
		private static final long serialVersionUID = 1L;
		// store the max number of chars for the Max-Length document
		private int maxChars;

		// constructor
		public MaxLengthTxtDoc(int maxChars) {
			// set the max allowed chars
			this.maxChars = maxChars;
		}

		@Override
		// override insertString method
		public void insertString(int offs, String value, AttributeSet attributes) throws BadLocationException {
			// if passed string does not exist (or is null) OR
			// if the current document length + the
			// length of the passed value reaches our
			// max allowable length, then return without
			// updating - ignoring the insertion request
			if (value != null && getLength() + value.length() < this.maxChars) {
				super.insertString(offs, value, attributes);
			}
		}
	}
}
