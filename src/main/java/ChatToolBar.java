/*
 * Builds the formatting toolbar for a chat pane: clipboard, bold, italic, underline, text and
 * background color, smiley and link insertion, and help, in separated groups. Most buttons run
 * their own Action; the toolbar listens to all of them but reacts only to the smiley button, which
 * has no Action and opens a smiley popup instead. The popup is hidden again whenever it loses
 * focus.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JToolBar;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.StyledEditorKit;

public class ChatToolBar extends JToolBar implements ActionListener, FocusListener {

	private ChatTextArea textArea;
	private ChatButton buttonCut, buttonCopy, buttonPaste;
	private ChatButton buttonBold, buttonItalic, buttonUnderline;
	private ChatButton buttonIncreaseFontSize, buttonDecreaseFontSize, buttonDefaultFontSize;
	private ChatButton buttonFontBackground, buttonFontForeground;
	private ChatButton buttonInsertImage, buttonInsertLink, buttonInsertSmiley;
	private ChatButton buttonHelp;
	private SmileyPopup popup;

	public ChatToolBar(ChatTextArea textArea) {
		this.textArea = textArea;
		ResourceStore resources = ResourceStore.getInstance();
		setToolTipText("");

		// Alt text is empty, so each button shows only its icon, and the key code becomes the
		// button's mnemonic.
		buttonCut = new ChatButton(
			"Cut", resources.imgCut, "", new DefaultEditorKit.CutAction(),
			ResourceStore.getString("cutText"), ResourceStore.getString("cut"), KeyEvent.VK_X
		);
		buttonCut.addActionListener(this);
		add(buttonCut);
		buttonCopy = new ChatButton(
			"Copy", resources.imgCopy, "", new DefaultEditorKit.CopyAction(),
			ResourceStore.getString("copyText"), ResourceStore.getString("copy"), KeyEvent.VK_C
		);
		buttonCopy.addActionListener(this);
		add(buttonCopy);
		buttonPaste = new ChatButton(
			"Paste", resources.imgPaste, "", new DefaultEditorKit.PasteAction(),
			ResourceStore.getString("pasteText"), ResourceStore.getString("paste"), KeyEvent.VK_V
		);
		buttonPaste.addActionListener(this);
		add(buttonPaste);
		add(new JToolBar.Separator());

		buttonBold = new ChatButton(
			"Bold", resources.imgBold, "", new StyledEditorKit.BoldAction(),
			ResourceStore.getString("boldText"), ResourceStore.getString("bold"), KeyEvent.VK_B
		);
		buttonBold.addActionListener(this);
		add(buttonBold);
		buttonItalic = new ChatButton(
			"Italic", resources.imgItalic, "", new StyledEditorKit.ItalicAction(),
			ResourceStore.getString("italicText"), ResourceStore.getString("italic"), KeyEvent.VK_I
		);
		buttonItalic.addActionListener(this);
		add(buttonItalic);
		buttonUnderline = new ChatButton(
			"Underline", resources.imgUnderline, "", new StyledEditorKit.UnderlineAction(),
			ResourceStore.getString("underlineText"), ResourceStore.getString("underline"), KeyEvent.VK_U
		);
		buttonUnderline.addActionListener(this);
		add(buttonUnderline);
		add(new JToolBar.Separator());

		// The style name chooses the path in ChooseColorAction: color sets the foreground, while
		// background-color sets the background and becomes the CSS property in the nested style;
		// mnemonic 0 means none is set.
		buttonFontForeground = new ChatButton(
			"Foreground", resources.imgFontForeground, "", new ChatTextArea.ChooseColorAction(this.textArea, "color"),
			ResourceStore.getString("foregroundText"), ResourceStore.getString("foreground"), 0
		);
		buttonFontForeground.addActionListener(this);
		add(buttonFontForeground);
		buttonFontBackground = new ChatButton(
			"Background", resources.imgFontBackground, "", new ChatTextArea.ChooseColorAction(this.textArea, "background-color"),
			ResourceStore.getString("backgroundText"), ResourceStore.getString("background"), 0
		);
		buttonFontBackground.addActionListener(this);
		add(buttonFontBackground);
		add(new JToolBar.Separator());

		// Needs at least one smiley icon, since elementAt(0) throws on an empty vector; passing no
		// Action makes ChatButton set Smiley as the action command that actionPerformed checks.
		buttonInsertSmiley = new ChatButton(
			"Smiley", ((ImageIcon) resources.imgSmileys.elementAt(0)), "", null,
			ResourceStore.getString("insertSmiley"), ResourceStore.getString("smiley"), 0
		);
		buttonInsertSmiley.addActionListener(this);
		add(buttonInsertSmiley);
		buttonInsertLink = new ChatButton(
			"Link", resources.imgLink, "", new ChatTextArea.LinkAction(this.textArea),
			ResourceStore.getString("insertLink"), ResourceStore.getString("link"), 0
		);
		buttonInsertLink.addActionListener(this);
		add(buttonInsertLink);
		add(new JToolBar.Separator());

		// The only button showing text rather than an icon; F1 is passed as its mnemonic key.
		buttonHelp = new ChatButton(
			"Help", null, "Help", new HelpAction(this.textArea),
			ResourceStore.getString("openHelp"), ResourceStore.getString("help"), KeyEvent.VK_F1
		);
		buttonHelp.addActionListener(this);
		add(buttonHelp);
		// Created after the buttons and registered with this toolbar so focusLost can hide it.
		popup = new SmileyPopup(resources, this.textArea);
		popup.addFocusListener(this);
	}

	public void setBold(boolean state) {
		// Changes only the button model's selected flag; no action is run.
		buttonBold.setSelected(state);
	}

	public void setItalic(boolean state) {
		buttonItalic.setSelected(state);
	}

	public void setUnderline(boolean state) {
		buttonUnderline.setSelected(state);
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Only the smiley button was given the Smiley command; the others fall through here while
		// their Actions do the work.
		if (cmd.equals("Smiley")) {
			// Shown first, then moved to the smiley button's top-left corner on screen.
			popup.setVisible(true);
			popup.setLocation(buttonInsertSmiley.getLocationOnScreen());
		}
	}

	public void focusGained(FocusEvent e) {}
	public void focusLost(FocusEvent e) {
		popup.setVisible(false);
	}
}
