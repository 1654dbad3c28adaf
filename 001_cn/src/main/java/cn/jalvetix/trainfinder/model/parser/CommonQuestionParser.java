/*
 * Converts a question list into TFParamItem name/value pairs for a TFCommonQuestionAdapter. Each
 * question element becomes one item, with its title text trimmed into name and its answer text
 * trimmed into value. The item is added when question closes.
 */
package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.item.TFParamItem;
import cn.jalvetix.trainfinder.model.parser.adapter.TFCommonQuestionAdapter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 常见问题返回解析
 */
public class CommonQuestionParser extends TextElementParser<TFCommonQuestionAdapter> {

	final String questionListTag = "questionList";
	final String questionTag = "question";
	final String titleTag = "title";
	final String answerTag = "answer";
	
	/**
	 * Non-null only inside a question element, so title and answer must be nested inside one.
	 */
	TFParamItem currentQuestion;

	public CommonQuestionParser(TFCommonQuestionAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// The questionList wrapper holds no data of its own.
		if (localName.equals(questionListTag)){
			//nothing.
		}else if (localName.equals(questionTag)){
			currentQuestion = new TFParamItem();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
        if (localName.equals(questionTag)) {
            adapter.add(currentQuestion);
			currentQuestion = null;
        } else if (localName.equals(titleTag)) {
        	currentQuestion.name = buffer.toString().trim();
        } else if (localName.equals(answerTag)) {
        	currentQuestion.value = buffer.toString().trim();
        }
        super.endElement(uri, localName, qName);
	}
	

}
