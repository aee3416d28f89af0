import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renderer used for formatting Contacts (including imgs and text)
 */
public class ContactCellRenderer extends JLabel implements ListCellRenderer
{

    /**
     * Returns the component to be drawn
     * @param list Parent List
     * @param value Data being rendered
     * @param index Index
     * @param selected True if the Object is selected
     * @param focus True if the list has focus
     * @return Component to draw
     */
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean selected, boolean focus)
    {
        // value must be non-null. Its toString is the displayed text, which for a Contact is its
        // name.
        String str = value.toString();
        setText(" " + str);
        // The exact-class test means subclasses of Contact get neither the moderator icon nor
        // status colours.
        if ( value.getClass().equals(Contact.class) && ((Contact)value).role == Contact.ROLE_MODERATOR)
            setIcon(ResourceStore.getInstance().imgModerator);
        else
            setIcon(null);
        if ( selected )
        {
            // Selected cells use fixed colours whatever their status.
            setBackground(Color.black);
            setForeground(Color.white);
        }
        else
        {
            setBackground(list.getBackground());
            if ( value.getClass().equals(Contact.class))
            {
                // A Contact in an unselected cell makes the list be cast to RosterList. Any other
                // JList holding Contacts throws ClassCastException here.
                switch( ((Contact)value).status )
                {
                    case Contact.ONLINE:
                        setForeground(((RosterList)list).cOnline);
                        break;
                    case Contact.DO_NOT_DISTURB:
                        setForeground(((RosterList)list).cDND);
                        break;
                    case Contact.AWAY:
                        setForeground(((RosterList)list).cAway);
                        break;
                    case Contact.EXTENDED_AWAY:
                        setForeground(((RosterList)list).cXA);
                        break;
                    case Contact.CHAT:
                        setForeground(((RosterList)list).cChat);
                        break;
                    default:
                        break;
                }
            }
            else
                setForeground(list.getForeground());
        }

        setEnabled(list.isEnabled());
        setFont(list.getFont());
        // Opacity is required for the background colour to be painted, since a JLabel is
        // transparent by default.
        setOpaque(true);
        return this;
    }
}
