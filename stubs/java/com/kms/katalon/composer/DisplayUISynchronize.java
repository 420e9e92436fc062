package com.kms.katalon.composer;

import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

/** Host stand-in: the workbench's UI synchronizer over the SWT display. */
public class DisplayUISynchronize extends UISynchronize {

    private final Display display;

    public DisplayUISynchronize(Display display) {
        this.display = display;
    }

    @Override
    public void syncExec(Runnable runnable) {
        display.syncExec(runnable);
    }

    @Override
    public void asyncExec(Runnable runnable) {
        display.asyncExec(runnable);
    }

    @Override
    protected boolean isUIThread(Thread thread) {
        return display.getThread() == thread;
    }

    @Override
    protected void showBusyWhile(Runnable runnable) {
        BusyIndicator.showWhile(display, runnable);
    }

    @Override
    protected boolean dispatchEvents() {
        return display.readAndDispatch();
    }
}
