/*
 * Replaces the base template lookup: the template is the description of the "custom" row whose id
 * is tid, and template_name is ignored. If no row matches it returns false without setting error,
 * and unlike the base class it has no default template.
 */
package com.norbera.common;

import com.norbera.common.Data.MediaData;
import com.norbera.common.Table.MediaTable;

public class CustomEPWebView2Handler extends BaseEPWebView2Handler {
    public CustomEPWebView2Handler(){
    }

    public CustomEPWebView2Handler(String table,String tid,String template,BaseEPWebView2Interface listener) {
        super(table, tid, template, listener);
    }

    boolean FetchTemplateHTML(String[] template_html,String[] error) {
        MediaData md = new MediaData();
        MediaTable mediaTable = (MediaTable)App.data().getTable("custom");
        if( mediaTable.GetTableDataMainOnly(tid, md) ) {
            template_html[0] = md.GetDesc();
        } else {
            return false;
        }
        return true;
    }
};
