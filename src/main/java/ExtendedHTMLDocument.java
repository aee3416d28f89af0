import java.util.Enumeration;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;
import javax.swing.undo.UndoableEdit;

/**
 * Extended HTMLDocument with attribute replacement and element removal
 */
public class ExtendedHTMLDocument extends HTMLDocument
{
    /**
     * Creates new document
     */
    public ExtendedHTMLDocument() {super();}

    /**
     * Creates a new document with content and a stylesheet
     * @param content Content
     * @param styles StyleSheet
     */
    public ExtendedHTMLDocument(AbstractDocument.Content content, StyleSheet styles)
    {super(content, styles);}

    /**
     * Creates a new document with a stylesheet
     * @param styles StyleSheet
     */
    public ExtendedHTMLDocument(StyleSheet styles)
    {super(styles);}

    /**
     * Replaces all previous attributes in an element when new ones are set (except the tag)
     * @param elem Element to set
     * @param attr New attributes
     * @param type Tag type
     */
    public void replaceAttributes(Element elem, AttributeSet attr, HTML.Tag type)
    {
        // A null element or attribute set makes this a no-op, with no event fired.
        if ((elem == null) || (attr == null))
            return;

        try
        {
            // The write lock covers the whole change and is released in finally, even if a cast or
            // listener throws.
            writeLock();
            AbstractDocument.DefaultDocumentEvent chng;
            int start = elem.getStartOffset();
            int finish = elem.getEndOffset();
            chng = new AbstractDocument.DefaultDocumentEvent(start, finish - start,
                    DocumentEvent.EventType.CHANGE);

            // The undo record is built from a copy of the new attributes before the element's own
            // set is altered.
            AttributeSet attrCopy = attr.copyAttributes();
            DefaultStyledDocument.AttributeUndoableEdit aue =
                new DefaultStyledDocument.AttributeUndoableEdit(elem, attrCopy, false);
            chng.addEdit(aue);

            // Assumes the element's attributes are mutable; otherwise this throws
            // ClassCastException.
            MutableAttributeSet mattr = (MutableAttributeSet)elem.getAttributes();
            Enumeration names = mattr.getAttributeNames();
            while (names.hasMoreElements())
            {
                Object name = names.nextElement();
                Object attrib = mattr.getAttribute(name);
                // Keeps only attributes whose value prints as the tag name, ignoring case, so the
                // element's tag survives. type must be non-null.
                if ( attrib != null && !attrib.toString().equalsIgnoreCase(type.toString()))
                    mattr.removeAttribute(name);
            }

            mattr.addAttributes(attr);
            // The edit is ended before events fire, so listeners and the undo manager receive a
            // completed edit.
            chng.end();
            fireChangedUpdate(chng);
            fireUndoableEditUpdate(new UndoableEditEvent(this, chng));
        }
        finally
        { writeUnlock(); }
    }

    /**
     * Removes a range of child elements and their content from an Element
     */
    public void removeElements(Element elem, int index, int length)
        throws BadLocationException
    {
        writeLock();
        int start = elem.getElement(index).getStartOffset();
        // Children index to index+length-1 must exist and length must be at least 1. For example,
        // index 2 and length 3 remove children 2, 3 and 4. The text removed runs from child 2's
        // start to child 4's end.
        int end = elem.getElement(index + length - 1).getEndOffset();
        try
        {
            Element[] removed = new Element[length];
            Element[] added = new Element[0];
            for (int i=0; i < length; i++)
                removed[i] = elem.getElement(index + i);

            AbstractDocument.DefaultDocumentEvent chng =
                new AbstractDocument.DefaultDocumentEvent(start, end - start, DocumentEvent.EventType.REMOVE);
            ((AbstractDocument.BranchElement)elem).replace(index, removed.length, added);
            chng.addEdit(new AbstractDocument.ElementEdit(elem, index, removed, added));
            UndoableEdit u = getContent().remove(start, end - start);
            if (u != null)
                chng.addEdit(u);
            postRemoveUpdate(chng);

            chng.end();
            fireRemoveUpdate(chng);
            // An undoable edit is published only when the content removal produced one.
            if (u != null)
                fireUndoableEditUpdate(new UndoableEditEvent(this, chng));
        }
        finally
        { writeUnlock(); }
    }
}
