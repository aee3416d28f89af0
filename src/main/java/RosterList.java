/*
 * Shows the contacts of a chat session as a single-selection Swing list whose model holds Contact
 * objects. onPresence keeps the list in step with incoming presence packets, adding, updating or
 * removing entries and copying the MUC role and affiliation onto each contact. Tooltips show the
 * status of the contact under the pointer, and a popup trigger over a contact hands it to a shared
 * RosterListMenu built once in the constructor.
 */
import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.MUCUser;

public class RosterList extends JList implements MouseListener {
	public Color cOnline=new Color(0, 0, 0);
	public Color cAway=new Color(10, 10, 255);
	public Color cXA=new Color(10, 255, 255);
	public Color cDND=new Color(255, 10, 10);
	public Color cChat=new Color(10, 255, 10);

	protected RosterListMenu contextMenu;
	protected CoffeeTalk parent;
	
	public RosterList(CoffeeTalk parent) { 
		super(new DefaultListModel());
		this.parent=parent;
				
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setCellRenderer(new ContactCellRenderer());
			
		// Registration is needed so Swing asks getToolTipText(MouseEvent) for per-row text, since
		// the list itself has no tooltip text set.
		ToolTipManager.sharedInstance().registerComponent(this);
		
		// The menu decides at construction whether to include moderator items, so it reflects
		// parent.isModerator as it is when this list is built.
		contextMenu=new RosterListMenu(parent);
		
		this.addMouseListener(this);
	} 
		 
	public void add(Contact c) {
		((DefaultListModel)getModel()).addElement(c); 
	}
	
	public void remove(Contact c) {
		((DefaultListModel)getModel()).removeElement(c);
	}

	/**
	 * Matches by JID equality, and also counts a null jid as matching a contact whose jid is null.
	 */
	public boolean contains(String jid){
		DefaultListModel m=(DefaultListModel)getModel();
		for(int i=0; i<m.size(); i++){
			Contact c=(Contact)m.elementAt(i);
			if(c.jid==jid || (c.jid!=null && c.jid.equals(jid)))
				return true;
		}
			
		return false;
	}

	/**
	 * Returns the first contact whose jid compares equal, or null when none does.
	 */
	public Contact getContact(String jid){
		DefaultListModel m=(DefaultListModel)getModel();
		for(int i=0; i<m.size(); i++){
			Contact c=(Contact)m.elementAt(i);
			if(c.jid.compareTo(jid)==0)
				return c;
		}
			
		return null;
	}

	/**
	 * locationToIndex gives the nearest row, so a point below the last row resolves to the last
	 * contact. Only an element whose class is exactly Contact is returned; a subclass instance
	 * gives null.
	 */
	public Contact getContact(Point p){
		int index = locationToIndex(p);
		Object ob=getModel().getElementAt(index);
		if(ob!=null && ob.getClass().equals(Contact.class)){
			Contact c=(Contact)ob;
			return c;
		}else{
			return null;
		}
	}
 
 	public String getToolTipText(MouseEvent evt) {
        // Get item index
        int index = locationToIndex(evt.getPoint());

        // Get contact under point
        Object ob=getModel().getElementAt(index);
       
        // Entries that are not exactly Contact fall back to their toString text.
        if(ob.getClass().equals(Contact.class)){
        	Contact c=(Contact)ob;
        	return c.getStatusString();
        }else{
        	return ob.toString();
        }
    }
    
    public void onPresence(Presence p) {
    	//is this contact already in the list?
    	Contact c=getContact(p.getFrom());
    	// An unavailable presence only removes an existing contact; an unknown sender gets no
    	// entry. Any other type adds the sender if missing, then updates it.
    	if(p.getType()==Presence.Type.UNAVAILABLE){
    		// if they are unavailable,
    		//  then remove contact from roster if they exist
    		if(c!=null){
    			remove(c);
    			repaint();
    		}
		}else{
    		// if they are available and are not in the list,
    		//  then, add them
    		if(c==null){
    			c=new Contact(p.getFrom());
				add(c);	    	
    		}
    		
    		// Set the contact's status
    		c.setStatus( p.getMode().toString() );
		
			// (If this is a muc room then) set the user's role and affiliation
  			try{
  				PacketExtension pe=p.getExtension("x", "http://jabber.org/protocol/muc#user");
    			if( pe!=null){
	    			MUCUser mucUser=(MUCUser)pe;
  					
					MUCUser.Item item=mucUser.getItem();
					String role=item.getRole();
					String affiliation=item.getAffiliation();

					parent.printDebug("Recieved presence for "+p.getFrom());

					// Empty role or affiliation strings leave the contact's current values in
					// place.
					if(role.length()>0)
						c.setRole(role);
						
					if(affiliation.length()>0)
						c.setAffiliation(affiliation);

					parent.printDebug("role="+role+", affiliation="+affiliation);
    			}
   			}catch(Exception e){
   				// Failures reading the MUC extension are logged and swallowed, so the status set
   				// above still stands.
   				parent.printDebug("Error reading muc presence information.");
	   			e.printStackTrace();
   			}
 			
    	}
    }

	public void mouseClicked(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}

	/**
	 * Both press and release check isPopupTrigger because platforms differ on which of the two
	 * events opens a context menu.
	 */
	public void mousePressed(MouseEvent e){
		if(e.isPopupTrigger()){
			Contact c=getContact(e.getPoint());
			if(c!=null)
     			contextMenu.show(c, e.getComponent(), e.getX(), e.getY()); 
		}
	}
	
	public void mouseReleased(MouseEvent e){
		if(e.isPopupTrigger()){
			Contact c=getContact(e.getPoint());
			if(c!=null)
     			contextMenu.show(c, e.getComponent(), e.getX(), e.getY()); 
		}
	}

}
