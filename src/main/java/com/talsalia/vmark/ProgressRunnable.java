/*
 * A Runnable that can also be told which button was pressed, by index.
 */
package com.talsalia.vmark;

public interface ProgressRunnable extends Runnable
{
    public void setPressedButton(int index);
}
