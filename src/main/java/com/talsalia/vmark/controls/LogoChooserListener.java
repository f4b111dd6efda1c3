/*
 * Callback contract for a logo chooser: a chosen file name, or closing.
 */
package com.talsalia.vmark.controls;

public interface LogoChooserListener
{
    void logoChosen(String fileName);
    
    void closeLogoChooser();
}
