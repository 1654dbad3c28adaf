/*
 * Builds action rules from an XML rules document and hands each finished TFActionListItem to the
 * TFActionAdapter. Inside actionList, each action holds a paramList of param elements and a
 * parserList of parser elements with rule children. It also holds a nextActionList of next
 * elements and resultKey and nextActionKey texts. Fields hold the object being built at each
 * level: startElement creates and fills them from attributes, and endElement attaches each one to
 * its parent as it closes. The configItem elements go into the shared ActionHelper.mConfigStorage
 * as they are met.
 */
package cn.jalvetix.trainfinder.model.parser;

import cn.jalvetix.common.util.LogUtils;
import cn.jalvetix.trainfinder.controller.train.ActionHelper;
import cn.jalvetix.trainfinder.model.item.TFParamItem;
import cn.jalvetix.trainfinder.model.parser.adapter.TFActionAdapter;
import cn.jalvetix.trainfinder.rules.ActionItem;
import cn.jalvetix.trainfinder.rules.ParserItem;
import cn.jalvetix.trainfinder.rules.RuleItemDecorator;
import cn.jalvetix.trainfinder.rules.RuleItemFactory;
import cn.jalvetix.trainfinder.rules.TFActionListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TFRulesParser extends DefaultBasicParser<TFActionAdapter>{

	private final String tag = "TFRulesParser";
	/**
	 * Together with mActionItem, mParamList, parserItem and mParserList, holds the open element at
	 * its level and is set to null when that element closes, so a child found outside its parent
	 * meets a null field.
	 */
	private TFActionListItem listItem;
	private ActionItem mActionItem;
	private List<TFParamItem> mParamList;
	private ParserItem parserItem;
	private List<ParserItem> mParserList;
	
	final private String KEY_ACTION_LIST = "actionList";
	final private String ATTR_ACITON_LIST_KEY = "key";
	
	final private String KEY_ACTION = "action";
	final private String ATTR_ACITON_KEY = "key";
	final private String ATTR_ACITON_RESULT_TYPE = "resultType";
	final private String ATTR_ACITON_ENCODING_TYPE = "encoding";
	final private String ATTR_ACITON_ISSHOWDIALOG = "isShowDialog";
	final private String ATTR_ACITON_ISDISMISSDIALOG = "isDismissDialog";
	final private String ATTR_ACITON_DELAYTIME = "delayTime";
	final private String ATTR_ACITON_ISPOST = "isPost";
	final private String ATTR_ACITON_ISENCODEPARAM = "isEncodeParam";
	
	final private String KEY_PARAM_LIST = "paramList";
	final private String KEY_PARAM = "param";
	final private String ATTR_PARAM_KEY = "key";
	final private String ATTR_PARAM_NAME = "name";
	final private String ATTR_PARAM_VALUE = "value";
	final private String ATTR_PARAM_NAMEKEY = "nameKey";
	
	final private String KEY_PARSER_LIST = "parserList";
	final private String KEY_PARSER = "parser";
	final private String ATTR_PARSER_STORAGE_KEY = "storageKey";
	final private String KEY_RULE = "rule";
	final private String ATTR_RULE_TYPE = "type";
	final private String ATTR_RULE_ORDER = "order";
	final private String ATTR_RULE_VALUE = "value";
	final private String ISENCRYPT = "isEncrypt";
	
	final private String KEY_CONFIG = "config";
	final private String KEY_CONFIG_ITEM = "configItem";
	final private String ATTR_CONFIG_ITEM_KEY = "key";
	final private String ATTR_CONFIG_ITEM_VALUE = "value";
	
	final private String RESULT = "result";
	final private String RESULTKEY = "resultKey";
	final private String NEXTACTIONKEY = "nextActionKey";
	final private String NEXTACTIONLIST = "nextActionList";
	final private String NEXT = "next";
	final private String ATTR_EXPRESULTKEY = "expResultKey";
	final private String ATTR_EXPECTRESULTTYPE = "expectResultType";
	final private String ATTR_EXPECTRESULTVALUE = "expectResultValue";
	final private String ATTR_NEXTACTIONKEY = "nextActionKey";
	
	public TFRulesParser(TFActionAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		/***************  处理ActionList节点开始***************/
		super.startElement(uri, localName, qName, attributes);
		
		if (localName.equals(KEY_ACTION_LIST)) {
			listItem = new TFActionListItem();
			listItem.setListKey(attributes.getValue(ATTR_ACITON_LIST_KEY));
		} else if (localName.equals(KEY_ACTION)) { /***************  处理Action节点开始***************/
			mActionItem = new ActionItem();
			mActionItem.actionKey = attributes.getValue(ATTR_ACITON_KEY);
			// The resultType value picks how the action's result is kept: "stream" calls
			// setBackDataStream, "string" calls setBackDataString, and any other value or a
			// missing attribute falls back to setBackDataElements; for example resultType="xml"
			// gives elements.
			String resultType = attributes.getValue(ATTR_ACITON_RESULT_TYPE);
			if (resultType != null && resultType.equals("stream")) {
				mActionItem.setBackDataStream();
			} else if (resultType != null && resultType.equals("string")) {
				mActionItem.setBackDataString();
			} else {
				mActionItem.setBackDataElements();
			}
			// The remaining action attributes go to their setters as raw strings, null when
			// absent; how they are interpreted is left to ActionItem.
			String showDlg = attributes.getValue(ATTR_ACITON_ISSHOWDIALOG);
			mActionItem.setIsShowDialog(showDlg); 
			String dismissDlg = attributes.getValue(ATTR_ACITON_ISDISMISSDIALOG);
			mActionItem.setIsDismissDialog(dismissDlg); 
			String encoding = attributes.getValue(ATTR_ACITON_ENCODING_TYPE);
			mActionItem.setParseEncode(encoding);
			String delayTime = attributes.getValue(ATTR_ACITON_DELAYTIME);
			mActionItem.setdelayTime(delayTime);
			String isPost =  attributes.getValue(ATTR_ACITON_ISPOST);
			mActionItem.setPost(isPost);
			String isEncode = attributes.getValue(ATTR_ACITON_ISENCODEPARAM);
			mActionItem.setIsEncode(isEncode);
			/*************** 处理Action节点结束***************/  
		} else if (localName.equals(KEY_PARAM_LIST)) {/*************** 处理param list节点开始 ***************/
			// A fresh list per paramList, handed to the current action when paramList closes.
			mParamList = new ArrayList<TFParamItem>();
		} else if (localName.equals(KEY_PARAM)) {
			// Each param keeps key, name, value, nameKey (as httpNameKey) and an isEncrypt flag,
			// and is appended in document order.
			TFParamItem param = new TFParamItem();
			param.key = attributes.getValue(ATTR_PARAM_KEY);
			param.name = attributes.getValue(ATTR_PARAM_NAME);
			param.value = attributes.getValue(ATTR_PARAM_VALUE);
			param.httpNameKey = attributes.getValue(ATTR_PARAM_NAMEKEY);
			param.setIsEncrypt(attributes.getValue(ISENCRYPT));
			mParamList.add(param);
		}
		/*************** 处理param list节点结束 ***************/
		else if (localName.equals(KEY_PARSER_LIST)) {/*************** 处理parser list节点开始 ***************/
			// Parsers are collected in document order and set on the action when parserList
			// closes.
			mParserList = new LinkedList<ParserItem>();
		} else if (localName.equals(KEY_PARSER)) {
			parserItem = new ParserItem();
			parserItem.setStorageKey(attributes.getValue(ATTR_PARSER_STORAGE_KEY));
		} else if (localName.equals(KEY_RULE)) {/*************** 处理rule节点开始 ***************/
			// The rule's type, order and value attributes go into a map keyed by those same names,
			// and RuleItemFactory turns the map into the rule added to the current parser, so a
			// rule must be inside a parser element.
			Map<String, String> params = new HashMap<String, String>();
			params.put(ATTR_RULE_TYPE, attributes.getValue(ATTR_RULE_TYPE));
			params.put(ATTR_RULE_ORDER, attributes.getValue(ATTR_RULE_ORDER));
			params.put(ATTR_RULE_VALUE, attributes.getValue(ATTR_RULE_VALUE));
			RuleItemDecorator ruleDec = RuleItemFactory.getRlueItem(params);			
			parserItem.addRuleItem(ruleDec); 	
		}
		/*************** 处理rule节点结束  ***************/
		/*************** 处理parser list节点结束 ***************/
		else if (localName.equals(KEY_CONFIG_ITEM)) {
			// Stored under the key attribute rather than on the action list, and each key and
			// value is also logged through LogUtils.e.
			ActionHelper.mConfigStorage.putConfigItem(attributes.getValue(ATTR_CONFIG_ITEM_KEY)
					, attributes.getValue(ATTR_CONFIG_ITEM_VALUE));
			LogUtils.e(tag, "config:"+attributes.getValue(ATTR_CONFIG_ITEM_KEY)+", "
					+attributes.getValue(ATTR_CONFIG_ITEM_VALUE));
		} else if (localName.equals(NEXTACTIONLIST)) {
			
		} else if (localName.equals(NEXT)) {
			// Each next element adds a branch to the current action's result from its
			// expResultKey, expectResultType, expectResultValue and nextActionKey attributes, so
			// next must be nested in an action.
			mActionItem.actionResult.addNextItem(attributes.getValue(ATTR_EXPRESULTKEY)
					, attributes.getValue(ATTR_EXPECTRESULTTYPE)
					, attributes.getValue(ATTR_EXPECTRESULTVALUE)
					, attributes.getValue(ATTR_NEXTACTIONKEY));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Closing tags attach children upward: action into listItem, paramList and parserList onto
		// the action, and parser into mParserList. Because each parser closes before its list
		// does, the list set on the action is complete.
		if (localName.equals(KEY_ACTION_LIST)) {/***************  处理ActionList节点结束***************/
			adapter.add(listItem);
			listItem = null;
		} else if (localName.equals(KEY_ACTION)) {/***************  处理Action节点结束***************/
			listItem.addActionItem(mActionItem);
			mActionItem = null;
		} else if (localName.equals(KEY_PARAM_LIST)) {/*************** 处理param list节点结束 ***************/
			mActionItem.setParamList(mParamList);
			mParamList = null;
		} else if (localName.equals(KEY_PARSER)) {/*************** 处理parser节点结束 ***************/
			mParserList.add(parserItem);
			parserItem = null;
		} else if (localName.equals(KEY_PARSER_LIST)) {
			mActionItem.setParserList(mParserList);
			mParserList = null;
		} else if (localName.equals(RESULTKEY)) {
			// Both resultKey and nextActionKey are text elements whose trimmed text is stored on
			// the current action's result.
			mActionItem.actionResult.setActionResultKey(mBuffer.toString().trim());
		} else if (localName.equals(NEXTACTIONKEY)) {
			mActionItem.actionResult.setNextSingleActionKey(mBuffer.toString().trim());
		}
		// Called last, after the buffered text for the closing element has been read.
		super.endElement(uri, localName, qName);
	}
}
