/*
 * Callback contract for a template chooser: a chosen watermark template, or closing.
 */
package com.talsalia.vmark.controls;

import com.talsalia.vmark.watermark.WatermarkTemplate;

public interface TemplateChooserListener
{
    void templateChosen(WatermarkTemplate template);
    
    void closeTemplateChooser();
}
