package cn.jalvetix.trainfinder.model.parser.adapter;

import cn.jalvetix.trainfinder.model.item.TFParamItem;

/**
 * Common questions: each TFParamItem holds a title in name and its answer in value.
 */
public class TFCommonQuestionAdapter extends BasicAdapter<TFParamItem> {
}
