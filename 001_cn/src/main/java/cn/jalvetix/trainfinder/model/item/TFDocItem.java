/*
 * An Item subtype that carries a parsed jsoup HTML Document through its getter and setter.
 */
package cn.jalvetix.trainfinder.model.item;

import org.jsoup.nodes.Document;

public class TFDocItem extends Item{
    private Document mDocument;

    public Document getDocument() {
        return mDocument;
    }

    public void setDocument(Document mDocument) {
        this.mDocument = mDocument;
    }
}
