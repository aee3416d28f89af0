/*
 * Builds the pane's right-click menu: cut, copy and paste always, plus image and link insertion
 * after a separator when the pane is editable.
 */
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

public class ChatTextAreaMenu extends JPopupMenu {

	ChatTextArea textArea;
	JMenuItem menuCut, menuCopy, menuPaste, menuImage, menuLink;
	boolean editable;

	public ChatTextAreaMenu(ChatTextArea textArea, boolean editable) {
		this.editable = editable;
		// The DefaultEditorKit actions act on the focused text component rather than a stored
		// pane; mnemonics T and P differ from the accelerator letters X and V.
		menuCut = makeItem(
			ResourceStore.getString("cut"), new DefaultEditorKit.CutAction(),
			KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK), KeyEvent.VK_T
		);
		add(menuCut);
		menuCopy = makeItem(
			ResourceStore.getString("copy"), new DefaultEditorKit.CopyAction(),
			KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK), KeyEvent.VK_C
		);
		add(menuCopy);
		menuPaste = makeItem(
			ResourceStore.getString("paste"), new DefaultEditorKit.PasteAction(),
			KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK), KeyEvent.VK_P
		);
		add(menuPaste);
		// Only editable panes get the insert items, which put HTML at the pane's caret.
		if (editable) {
			add(new JPopupMenu.Separator());
			menuImage = makeItem(
				ResourceStore.getString("insertImage"), new ChatTextArea.ImageAction(textArea),
				KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK), KeyEvent.VK_I
			);
			add(menuImage);
			menuLink = makeItem(
				ResourceStore.getString("insertLink"), new ChatTextArea.LinkAction(textArea),
				KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK), KeyEvent.VK_L
			);
			add(menuLink);
		}
	}

	private JMenuItem makeItem(String name, Action action, KeyStroke accelerator, int mnemonic ) {
		// Text is set last so the localized label replaces the name the Action supplies.
		JMenuItem menuItem = new JMenuItem(action);
		menuItem.setAccelerator(accelerator);
		menuItem.setMnemonic(mnemonic);
		menuItem.setText(name);
		return menuItem;
	}
}
