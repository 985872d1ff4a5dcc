package com.fentaza.exercises;

/**
 * HTML fragments for pages shown from the app's assets. Capitalised placeholders such as
 * TITLE_PAGE, IMG_PAGE, CSS_IMG, CONTENT_PAGE, LINK_ITEM, ICO_ITEM and TITLE_ITEM are meant to be
 * replaced by text substitution. A page is sPAGE_TOP or sPAGE_TOP_CSS, then body fragments, then
 * sPAGE_BOTTOM, which closes the container div, body and html. These fields are static and not
 * final, so reassigning one changes every later page.
 */
public class TemplateUtil {

	/**
	 * Master header
	 */
	public static String 	sPAGE_TOP	 		= "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><link  href=\"file:///android_asset/css/master.css\" rel=\"stylesheet\" type=\"text/css\" /><link  href=\"file:///android_asset/css/ejercicios.css\" rel=\"stylesheet\" type=\"text/css\" /></head><body><div id=\"container\">";
	
	/**
	 * Master header with inline css at the tag CSS_IMG
	 */
	public static String 	sPAGE_TOP_CSS	 		= "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><link  href=\"file:///android_asset/css/master.css\" rel=\"stylesheet\" type=\"text/css\" /><link  href=\"file:///android_asset/css/ejercicios.css\" rel=\"stylesheet\" type=\"text/css\" /><style> CSS_IMG </style></head><body><div id=\"container\">";
	
	/**
	 * Title of page. At this template add the tag TITLE_PAGE
	 */
	public static String 	sPAGE_TITLE			= "<div class=\"title bgBlue fixed\"><div class=\"div_title\"><div class=\"div_no_link\">TITLE_PAGE</div></div></div>";
	
	/**
	 * Header image of page. At this template add the tag IMG_PAGE with the image file
	 */
	public static String 	sPAGE_IMG			= "<div class=\"Divimg_week\"><img src=\"file:///android_asset/images/IMG_PAGE\" /></div>";
	
	/**
	 * Header of page. At this template add the tag IMG_CLASS for css
	 */
	public static String 	sPAGE_BW_IMG			= "<div class=\"Divimg_week\"><div class=\"IMG_CLASS\"></div></div>";
	
	/**
	 * Content of page. At this template add the tag CONTENT_PAGE
	 */
	public static String 	sCONTENT			= "<div class=\"list\"><div class=\"text_description\">CONTENT_PAGE</div></div>";
	
	/**
	 * This list homePage master top and bottom have this div class.
	 * Top at sLIST_TEMPLATE_TOP
	 * bottom at sLIST_TEMPLATE_BOTTOM
	 */

	public static String	sLIST_TEMPLATE_TOP			= "<div class=\"list\">";

	/**
	 * Home list entry: LINK_ITEM is the link, ICO_ITEM the icon's css class, TITLE_ITEM the text.
	 * Place it between sLIST_TEMPLATE_TOP and sLIST_TEMPLATE_BOTTOM.
	 */
	public static String	sLIST_TEMPLATE_ITEM_HOME	= "<a href=\"LINK_ITEM\" class=\"btn_home\"><span class=\"ICO_ITEM\"></span><div class=\"text\">TITLE_ITEM</div></a>";
	
	/**
	 * Inner list entry with link and title only, placed inside the same list wrapper.
	 */
	public static String	sLIST_TEMPLATE_ITEM_INT		= "<a href=\"LINK_ITEM\" class=\"btn_int\"><span class=\"text_int\">TITLE_ITEM</span></a>";

	/**
	 * Closes the div opened by sLIST_TEMPLATE_TOP.
	 */
	public static String	sLIST_TEMPLATE_BOTTOM		= "</div>";
	
	/**
	 * Bottom master
	 */
	public static String 	sPAGE_BOTTOM		= "</div></body></html>";	


}
