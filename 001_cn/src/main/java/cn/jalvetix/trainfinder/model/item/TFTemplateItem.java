package cn.jalvetix.trainfinder.model.item;

/**
 * The rules template from the server: its version and the rules text.
 */
public class TFTemplateItem extends Item {
	public String version;
	public String template;
}
