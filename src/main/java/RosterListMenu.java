/*
 * Context menu for one roster contact, offering a private message and, when the session is a
 * moderator, voice and membership toggles, kick and ban. show records the target and, from its
 * nick, role and affiliation, sets each item's label, enabled state and the grantVoice and
 * grantMembership flags. actionPerformed later reads that target and those flags to choose which
 * call on parent or parent.connect to make, so show must run before a selection has any effect.
 */
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class RosterListMenu extends JPopupMenu implements ActionListener {
	protected JMenuItem menuPrivateMessage;
	protected JMenuItem menuToggleVoice;
	protected JMenuItem menuToggleMembership;
	protected JMenuItem menuKick;
	protected JMenuItem menuBan;

	protected CoffeeTalk parent;
	protected Contact target;

	protected boolean grantVoice;		// does selecting the menuToggleVoice option grant or revoke voice from user?
	protected boolean grantMembership;	// does selecting the menuToggleMembership option grant or revoke membership from user?
		
	public RosterListMenu(CoffeeTalk parent) {
		this.parent=parent;
		
		// Private Message
		menuPrivateMessage=makeItem(
			ResourceStore.getString("privateMessage"),
			"PrivateMessage",
			KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK),
			KeyEvent.VK_P);
		add(menuPrivateMessage);
		
		// The same isModerator flag gates the label and state updates in show, which touch these
		// items.
		if(parent.isModerator){
			add( new JPopupMenu.Separator() );

			// Grant/Revoke Voice
			menuToggleVoice=makeItem(
				"",						
				"ToggleVoice",
				null,
				KeyEvent.VK_V);
			add( menuToggleVoice );

			// Grant/Revoke Membership
			menuToggleMembership=makeItem(
				"",						
				"ToggleMembership",
				null,
				KeyEvent.VK_M);
			add( menuToggleMembership );

			add( new JPopupMenu.Separator() );
		
			// Kick
			menuKick=makeItem(
				ResourceStore.getString("kick"),		
				"Kick",
				null,
				KeyEvent.VK_M);
			add( menuKick );

			// Ban 
			menuBan=makeItem(
				ResourceStore.getString("ban"),		
				"Ban",
				null,
				KeyEvent.VK_M);
			add( menuBan );
		}
		
	}
	
	/**
	 * Every item reports to this menu as listener; the command id is what actionPerformed switches
	 * on, so the two sets of strings must match.
	 */
	private JMenuItem makeItem(String name, String commandId, KeyStroke keyShortcut, int mnemonic){
		JMenuItem item = new JMenuItem();
		item.setActionCommand(commandId);
		if(keyShortcut!=null)
	 		item.setAccelerator(keyShortcut);
		item.setMnemonic(mnemonic);
		item.setText(name);
		item.addActionListener(this);

		return item;
	}

	public void actionPerformed(ActionEvent e) {
		String command=e.getActionCommand();

		System.out.println("menu item selected:"+command+" target="+(target!=null ? target.getNick() : null));
		
		// With no target recorded, selections are logged and ignored.
		if(target!=null){
			if(command.equals("PrivateMessage")){
				parent.privateMessage(target);
			}else if(command.equals("ToggleVoice")){
				if(grantVoice)
					parent.connect.grantVoice(target);
				else
					parent.connect.revokeVoice(target);
			}else if(command.equals("ToggleMembership")){
				if(grantMembership)
					parent.connect.grantMembership(target);
				else
					parent.connect.revokeMembership(target);
			}else if(command.equals("Kick")){
				// Kick and ban both pass an empty reason.
				parent.connect.kick(target, "");
			}else if(command.equals("Ban")){
				parent.connect.ban(target, "");
			}	
		}
	}
	
	public void show(Contact c, Component component, int x, int y){
		target=c;

		// Disable private message for the user
		if(target.nick.equals(parent.nickName)){
			menuPrivateMessage.setEnabled(false);
		}else{
			menuPrivateMessage.setEnabled(true);
		}		

		if(parent.isModerator){
			// If this is me:
			if(target.getNick().equals(parent.nickName)){
				menuToggleVoice.setText(ResourceStore.getString("revokeVoice"));
				menuToggleVoice.setEnabled(false);
				menuKick.setEnabled(false);
				menuBan.setEnabled(false);
				grantVoice=false;

				menuToggleMembership.setText(ResourceStore.getString("revokeMembership"));
				menuToggleMembership.setEnabled(false);
				grantMembership=false;
			}else{
				// Enable/disable and set text for Voice
				switch( target.role ){
					case Contact.ROLE_NONE:
					case Contact.ROLE_VISITOR:
				    	menuToggleVoice.setText(ResourceStore.getString("grantVoice"));
						menuToggleVoice.setEnabled(true);
						menuKick.setEnabled(true);
						menuBan.setEnabled(true);
						grantVoice=true;
						break;
					case Contact.ROLE_PARTICIPANT:
				    	menuToggleVoice.setText(ResourceStore.getString("revokeVoice"));
						menuToggleVoice.setEnabled(true);
						menuKick.setEnabled(true);
						menuBan.setEnabled(true);
						grantVoice=false;
						break;
					case Contact.ROLE_MODERATOR:
				    	menuToggleVoice.setText(ResourceStore.getString("revokeVoice"));
						menuToggleVoice.setEnabled(false);
						menuKick.setEnabled(false);
						menuBan.setEnabled(false);
						grantVoice=false;
						break;
					// An unrecognised role leaves labels, enabled states and grantVoice as the
					// previous show left them.
					default:
						break;
				}
				
				// Enable/disable and set text for Membership
				switch( target.affiliation ){
					case Contact.AFFILIATION_NONE:	// Non-Member
				    		menuToggleMembership.setText( ResourceStore.getString("grantMembership"));
						menuToggleMembership.setEnabled(true);
						grantMembership=true;
						break;
					case Contact.AFFILIATION_MEMBER:	// Member
				    	menuToggleMembership.setText( ResourceStore.getString("revokeMembership"));
						menuToggleMembership.setEnabled(true);
						grantMembership=false;
						break;
					// Any other affiliation disables the toggle with a revoke label.
					default:
				    	menuToggleMembership.setText( ResourceStore.getString("revokeMembership"));
						menuToggleMembership.setEnabled(false);
						grantMembership=false;
						break;
				}
			}
		}

		// The menu opens at x, y relative to the component that raised the mouse event.
		super.show(component, x, y);
	}
}
