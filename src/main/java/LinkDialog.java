/*
 * Modal dialog that asks for a link URL and the text to show for it. The constructor ends by
 * showing the dialog and does not return until OK or Cancel hides it, so the caller reads getLink
 * and getLinkText right after construction.
 */
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A simple dialog used for inputting a URL and descreption
 */
public class LinkDialog extends JDialog implements ActionListener
{

    JButton buttonOk;
    JButton buttonCancel;
    JLabel labelLink;
    JLabel labelText;
    JTextField inputLink;
    JTextField inputText;
    String strLink;
    String strText;

    /**
     * Creates a new Dialog
     * @param parent Parent Frame
     */
    public LinkDialog(Frame parent)
    {
        // Passing true makes the dialog modal, which is what lets setVisible at the end of the
        // constructor block until the user answers.
        super(parent, true);

        setTitle(ResourceStore.getString("editLink"));

        setLocationRelativeTo(parent);
        Container cont = getContentPane();
        labelLink = new JLabel("Link URL:");
        labelText = new JLabel("Link Text:");
        inputLink = new JTextField(20);
        inputText = new JTextField(20);
        // Both results start empty, so Cancel or closing the window leaves getLink and getLinkText
        // returning empty strings rather than null.
        strText = "";
        strLink = "";

        buttonOk = new JButton(ResourceStore.getString("ok"));
        buttonCancel = new JButton(ResourceStore.getString("cancel"));

        buttonOk.setActionCommand("Ok");
        buttonCancel.setActionCommand("Cancel");

        buttonOk.addActionListener(this);
        buttonCancel.addActionListener(this);

        cont.setLayout(new FlowLayout());
        cont.add(labelLink);
        cont.add(inputLink);
        cont.add(labelText);
        cont.add(inputText);
        cont.add(buttonOk);
        cont.add(buttonCancel);

        this.setSize(250, 150);
        cont.doLayout();
        // Must stay last: this call blocks while the modal dialog is open, so every field and
        // listener has to be in place before it.
        this.setVisible(true);
    }

    /** @return Link URL Entered */
    public String getLink()
    {return strLink;}

    /** @return Link Description Entered */
    public String getLinkText()
    {
        return strText;
    }

    /**
     * Handles the button events
     * @param e Event
     */
    public void actionPerformed(ActionEvent e)
    {
        if ( e.getActionCommand().equals("Ok"))
        {
            if ( inputLink != null )
            {
                strLink = inputLink.getText();
                if (inputText != null )
                {
                    strText = inputText.getText();
                    // An empty description falls back to the URL; for example, a link typed with
                    // no text gives both getters the same URL string.
                    if ( strText.equals("") )
                        strText = strLink;
                }
            }
            this.setVisible(false);
        }
        else
            this.setVisible(false);
    }
}
