package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.trainfinder.model.parser.adapter.DefaultBasicAdapter;

/**
 * The base parser under the name the older parsers use: "buffer" is the same buffer as mBuffer.
 */
public class TextElementParser<T extends DefaultBasicAdapter> extends DefaultBasicParser<T> {

	protected StringBuffer buffer = mBuffer;

	public TextElementParser() {
		super();
	}
}
