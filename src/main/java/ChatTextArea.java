/*
 * Provides an HTML chat pane, editable for composing or read-only for a transcript, and caches the
 * extended editor kit and document at construction. Static actions use that kit to insert images,
 * links and smileys at the caret or to recolor the selection. Enter keys and clicked links become
 * commands sent to chat listeners, and a popup menu offers clipboard and insert items.
 */
import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JColorChooser;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class ChatTextArea extends JEditorPane
	implements KeyListener, MouseListener, HyperlinkListener {

	/**
	 * Command codes passed to ChatListener.handleChat; LINK_CLICKED comes with the URL as extra,
	 * SEND_MESSAGE with null.
	 */
	public static final int SEND_MESSAGE = 1;
	public static final int LINK_CLICKED = 2;

	public Frame parent;
	
	private ExtendedHTMLDocument doc;
	private ExtendedHTMLEditorKit editorKit;
	private ChatTextAreaMenu contextMenu;
	private Vector chatListeners;
	private Vector helpListeners;

	public ChatTextArea(Frame parent, boolean editable) {
		this.parent = parent;
		chatListeners = new Vector();
		helpListeners = new Vector();
		setEditorKit(new ExtendedHTMLEditorKit());
		setEditable(editable);
		setDragEnabled(true);
		addKeyListener(this);
		// Swing fires hyperlink events only for non-editable panes, so the listener is added only
		// in read-only mode.
		if (!editable) {
			addHyperlinkListener(this);
		}
		addMouseListener(this);
		requestFocus();
		setCaretPosition(0);
		// Read after setEditorKit so both refer to the new kit and the document it created; the
		// cast throws if that document is not an ExtendedHTMLDocument.
		editorKit = (ExtendedHTMLEditorKit) getEditorKit();
		doc = (ExtendedHTMLDocument) getDocument();
		contextMenu = new ChatTextAreaMenu(this, editable);
	}

	public synchronized void append(String s) {
		try {
			// Inserts the fragment at the end of the document, then scrolls to a one-pixel
			// rectangle at the bottom edge so the newest text stays in view; any failure is
			// dropped.
			editorKit.insertHTML(doc, doc.getLength(), s, 0, 0, null);
			scrollRectToVisible(new Rectangle(0, getHeight() - 2, 1, 1));
		} catch (Throwable e) {}
	}

	public void clear() {
		try {
			setText("");
		} catch (Throwable e) {}
	}

	public String getText() {
		String t = "";
		// Returns the plain text of the first span the P-tag iterator is positioned on, not
		// markup; only without a valid iterator does it fall back to the superclass, which gives
		// the full HTML.
		HTMLDocument.Iterator iterator = doc.getIterator(HTML.Tag.P);
		if (iterator != null && iterator.isValid()) {
			try {
				t = doc.getText(iterator.getStartOffset(), iterator.getEndOffset() - iterator.getStartOffset());
			} catch (Throwable e) {}
		} else {
			t = super.getText();
		}
		return t;
	}

	public ExtendedHTMLEditorKit getExtendedHTMLEditorKit() {
		return editorKit;
	}

	public ExtendedHTMLDocument getExtendedHTMLDocument() {
		return doc;
	}


	public static class ImageAction extends StyledEditorKit.StyledTextAction {
		ChatTextArea textArea;
		public ImageAction(ChatTextArea textArea) {
			super("InsertIMG");
			this.textArea = textArea;
		}
		public void actionPerformed(ActionEvent e) {
			// A cancelled dialog returns null and inserts nothing; the entered text goes unchanged
			// into the src attribute at the caret.
			String link = JOptionPane.showInputDialog(
				textArea.parent, ResourceStore.getString("imageUpload")
			);
			if (link == null) {
				return;
			}
			try {
				textArea.getExtendedHTMLEditorKit().insertHTML(
					textArea.getExtendedHTMLDocument(), textArea.getCaretPosition(),
					"<IMG src='" + link + "'>", 0, 0, HTML.Tag.IMG
				);
			} catch (Exception ex) {}
		}
	}

	public static class LinkAction extends StyledEditorKit.StyledTextAction {
		ChatTextArea textArea;
		public LinkAction(ChatTextArea textArea) {
			super("InsertLink");
			this.textArea = textArea;
		}
		public void actionPerformed(ActionEvent e) {
			// Both fields are read and the dialog disposed before checking; a null or empty
			// address aborts, and the description becomes the link text.
			LinkDialog dialog = new LinkDialog(textArea.parent);
			String reference = dialog.getLink();
			String description = dialog.getLinkText();
			dialog.dispose();
			if ((reference == null) || (reference.equals(""))) {
				return;
			}
			try {
				textArea.getExtendedHTMLEditorKit().insertHTML(
					textArea.getExtendedHTMLDocument(), textArea.getCaretPosition(),
					"<A href='" + reference + "'>" + description + "</A>", 0, 0, HTML.Tag.A
				);
			} catch (Exception ex) {}
		}
	}

	public static class SmileyAction extends StyledEditorKit.StyledTextAction {
		ChatTextArea textArea;
		String imageURL;
		public SmileyAction(ChatTextArea textArea, String imageURL) {
			super("InsertSmiley");
			this.textArea = textArea;
			this.imageURL = imageURL;
		}
		public void actionPerformed(ActionEvent e) {
			try {
				// The src is the stored value after a smiley: prefix, inserted as an IMG at the
				// caret.
				textArea.getExtendedHTMLEditorKit().insertHTML(
					textArea.getExtendedHTMLDocument(), textArea.getCaretPosition(),
					"<IMG src=\"smiley:" + imageURL + "\">", 0, 0, HTML.Tag.IMG
				);
			} catch (Exception ex) {}
		}
	}

	public static class ChooseColorAction extends StyledEditorKit.StyledTextAction {
		ChatTextArea textArea;
		String styleName;
		public ChooseColorAction(ChatTextArea textArea, String styleName) {
			super("ChooseColor");
			this.textArea = textArea;
			this.styleName = styleName;
		}
		public void actionPerformed(ActionEvent e) {
			// The chooser starts from the pane's selected-text paint color; cancelling returns
			// null and changes nothing.
			Color initialColor = textArea.getSelectedTextColor();
			Color color = JColorChooser.showDialog(
				textArea, ResourceStore.getString("colorChooser"), initialColor
			);
			if (color != null) {
				try {
					SimpleAttributeSet attrs = new SimpleAttributeSet();
					// Only the literal color takes the foreground path; any other name sets the
					// background and nests a FONT attribute whose STYLE is the name plus hex, e.g.
					// background-color:#ff000a for red 255, green 0, blue 10.
					if (styleName == "color") {
						StyleConstants.setForeground(attrs, color);
					} else {
						StyleConstants.setBackground(attrs, color);
						SimpleAttributeSet attr = new SimpleAttributeSet();
						attr.addAttribute(
							HTML.Attribute.STYLE,
							styleName + ":#" + ChatTextArea.colorToHexString(color)
						);
						attrs.addAttribute(HTML.Tag.FONT, attr);
					}
					// false merges these attributes into the selection's existing ones instead of
					// replacing them.
					setCharacterAttributes(this.textArea, attrs, false);
				} catch (Exception ex) {}
			}
		}
	}


	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {
		// Checked on both press and release because platforms differ in which event is the popup
		// trigger.
		if (e.isPopupTrigger()) {
			contextMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			contextMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}


	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {
		// With Ctrl down the first test matches, Shift or not, and a BR goes in with the caret
		// moved to the document end; a masked value equal to SHIFT_DOWN_MASK sends nothing, and
		// anything else, plain Enter included, fires SEND_MESSAGE. Every branch consumes the
		// event.
		if (e.getKeyChar() == '\n') {
			int modifiers = e.getModifiersEx();
			if ((modifiers & (KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_MASK | KeyEvent.CTRL_MASK)) == KeyEvent.CTRL_DOWN_MASK) {
				try {
					editorKit.insertHTML(
						doc, getCaretPosition(), "<BR>", 0, 0, HTML.Tag.BR
					);
					setCaretPosition(doc.getLength());
				} catch (Throwable t) {}
				revalidate();
			} else if ((modifiers & (KeyEvent.SHIFT_DOWN_MASK | KeyEvent.ALT_MASK | KeyEvent.CTRL_MASK)) != KeyEvent.SHIFT_DOWN_MASK) {
				fireChat(SEND_MESSAGE, null);
			}
			e.consume();
		}
	}

	public void hyperlinkUpdate(HyperlinkEvent event) {
		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			URL link = event.getURL();
			if (link == null) {
				String description = event.getDescription();
				String newAddr = "http://" + description;
				try {
					link = new URL(newAddr);
				} catch (MalformedURLException ex) {
					return;
				}
			}
			fireChat(LINK_CLICKED, link);
		}
	}

	public static interface ChatListener {
	    void handleChat(ChatTextArea textArea, int command, Object extra);
	}

	public void addChatListener(ChatListener listener) {
		chatListeners.add(listener);
	}

	public void removeChatListener(ChatListener listener) {
		chatListeners.remove(listener);
	}

	protected void fireChat(int command, Object extra) {
		// Calls listeners in registration order; size is re-read each pass, so one added during
		// dispatch is reached in the same pass.
		for (int i=0; i<chatListeners.size(); i++) {
			((ChatListener) chatListeners.elementAt(i)).handleChat(this, command, extra);
		}
	}

	public static interface HelpListener {
	    void handleHelp(Object extra);
	}

	public void addHelpListener(HelpListener listener) {
		helpListeners.add(listener);
	}

	public void removeHelpListener(HelpListener listener) {
		helpListeners.remove(listener);
	}

	protected void fireHelp(Object extra) {
		for (int i=0; i<helpListeners.size(); i++) {
			((HelpListener) helpListeners.elementAt(i)).handleHelp(extra);
		}
	}

	public static String colorToHexString(Color color) {
		try {
			// Each channel is masked to 0-255 and padded to two hex digits, e.g. green 10 gives a
			// and then 0a, so the result has six characters; a null color falls to the catch and
			// yields black.
			String redString = Integer.toHexString(color.getRed() & 0x000000FF);
			if (redString.length() == 1) {
				redString = "0" + redString;
			}
			String greenString = Integer.toHexString(color.getGreen() & 0x000000FF);
			if (greenString.length() == 1) {
				greenString = "0" + greenString;
			}
			String blueString = Integer.toHexString(color.getBlue() & 0x000000FF);
			if (blueString.length() == 1) {
				blueString = "0" + blueString;
			}
			return redString + greenString + blueString;
		} catch (Exception ex) {
			return "000000";
		}
	}
}
