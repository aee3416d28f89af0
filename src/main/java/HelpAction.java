import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;

/**
 * An Action to handle the help button on the ChatTextArea
 */
public class HelpAction extends AbstractAction
{
    /** reference to the ChatTextArea */
    private ChatTextArea textArea;

    /**
     * Creates the new Action and passes a reference to the ChatTextArea
     * @param _textArea Parent
     */
    public HelpAction(ChatTextArea _textArea)
    {
        super();
        textArea = _textArea;
    }

    /**
     * Handles the action by sending a Help event with a link to the
     * next page to display
     * @param e Event
     */
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Any exception is swallowed, from building the URL or from fireHelp. A failure then
            // makes the click do nothing.
            URL url = new URL("http://www.help.example/ChatHelp.asp");
            textArea.fireHelp(url);
        }
        catch (Exception e1){}
    }
}
