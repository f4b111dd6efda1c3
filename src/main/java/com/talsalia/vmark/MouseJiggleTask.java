/*
 * Timer task that jumps the mouse pointer to the screen origin and straight back to where it was,
 * using a new Robot on each run; a failure to create the Robot is only printed.
 */
package com.talsalia.vmark;

import java.awt.AWTException;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.util.TimerTask;

class MouseJiggleTask extends TimerTask {

    final MainFrame window;

    MouseJiggleTask(MainFrame window) {
        this.window = window;
    }

    @Override
    public void run() {
        Point point = MouseInfo.getPointerInfo().getLocation();
        try {
            Robot robot = new Robot();
            robot.mouseMove(0, 0);
            robot.mouseMove(point.x, point.y);
        } catch (AWTException e) {
            e.printStackTrace();
        }
    }

}
