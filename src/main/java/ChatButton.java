/*
 * Makes a borderless button that runs an Action or sends a plain action command, and listens to
 * itself so its border shows only while the mouse is over it.
 */
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ChatButton extends JButton implements MouseListener {

	public ChatButton(String actionCommand, ImageIcon icon, String alt, Action action, String toolTip,
			String mnemonicDescription, int mnemonic) {
		super();
		setRequestFocusEnabled(false);
		// The icon is put on the Action before setAction copies the action's properties; text and
		// tooltip are set afterward so they override the action's own name and description.
		if (action != null) {
			if (icon != null) {
				action.putValue(Action.SMALL_ICON, icon);
			}
			setAction(action);
		} else {
			if (icon != null) {
				setIcon(icon);
			}
			setActionCommand(actionCommand);
		}
		if (mnemonic != 0) {
			setMnemonic(mnemonic);
		}
		setToolTipText(toolTip);
		setText(alt);
		setBorderPainted(false);
		addMouseListener(this);
	}

	public void mouseClicked(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {
		setBorderPainted(true);
	}
	public void mouseExited(MouseEvent e) {
		setBorderPainted(false);
	}
}
