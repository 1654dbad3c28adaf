/*
 * Turns a question list into TFParamItem pairs. For each question element, the trimmed title text
 * goes into name and the answer text into value, and the pair is added to the
 * TFCommonQuestionAdapter when question closes.
 */
package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.item.TFParamItem;
import cn.jalvetix.trainfinder.model.parser.adapter.TFCommonQuestionAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TFCommonQuestionParser extends DefaultBasicParser<TFCommonQuestionAdapter> {
	
	TFParamItem item;
	final String QUESTIONLIST = "questionList";
	final String QUESTION = "question";
	final String TITLE = "title";
	final String ANSWER = "answer";
	
	public TFCommonQuestionParser(TFCommonQuestionAdapter adapter){
		super();
		this.adapter = adapter;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// The questionList wrapper needs no work; only question starts a new item, so title and
		// answer must be nested inside a question.
		if (localName.equals(QUESTIONLIST)) {
		} else if(localName.equals(QUESTION)) {
			item = new TFParamItem();
		}
		
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals(QUESTION)) {
			adapter.add(item);
			item = null;
		} else if(localName.equals(TITLE)) {
			item.name = mBuffer.toString().trim();
		} else if(localName.equals(ANSWER)) {
			item.value = mBuffer.toString().trim();
		}
		super.endElement(uri, localName, qName);
	}
	
}
