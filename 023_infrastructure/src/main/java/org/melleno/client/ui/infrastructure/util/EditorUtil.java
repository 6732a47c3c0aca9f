/*
 * Finds an open editor on a workbench page by id and returns it only when it passes a class check
 * against the given type.
 */
package org.melleno.client.ui.infrastructure.util;

import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.melleno.client.common.PGAssert;

public class EditorUtil
{
    private EditorUtil()
    {
        // Nop
    }

    public static Object getEditor(IWorkbenchPage page_, String editorId_, boolean restore_, Class clazz_)
    {
        PGAssert.assertNotNullParameter("page", page_);

        IEditorDescriptor descriptor = page_.getWorkbenchWindow().getWorkbench().getEditorRegistry().findEditor(editorId_);

        // An id unknown to the editor registry gives null without scanning the page.
        if (descriptor == null)
        {
            return null;
        }

        IEditorPart part = null;

        IEditorReference[] refs;
        if ((refs = page_.getEditorReferences()) != null)
        {
            // There is no break, so when several editors share the id the last one wins; restore_
            // true may instantiate it.
            for (IEditorReference ref : refs)
            {
                if (ref != null && editorId_.equals(ref.getId()))
                {
                    part = ref.getEditor(restore_);
                }
            }
        }

        if (part != null)
        {
            // The part is kept only when clazz_ is the part's runtime class or a subtype of it.
            if (!part.getClass().isAssignableFrom(clazz_))
            {
                part = null;
            }
        }

        return part;
    }
}
