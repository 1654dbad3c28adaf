/*
 * Carries three independent yes/no flags for display, click and scheme reporting; the constructor
 * sets all three, and each flag has its own getter and setter with no logic linking them.
 */
package zalverio.library.business.bean;

public class Report {
    private boolean needReportDisplay;
    private boolean needReportClick;
    private boolean needReportScheme;


    /**
     * Argument order is display, click, scheme, matching the field order; swapping two booleans
     * still compiles.
     */
    public Report(boolean needReportDisplay, boolean needReportClick, boolean needReportScheme) {
        this.needReportDisplay = needReportDisplay;
        this.needReportClick = needReportClick;
        this.needReportScheme = needReportScheme;
    }

    public boolean isNeedReportClick() {
        return needReportClick;
    }

    public boolean isNeedReportDisplay() {
        return needReportDisplay;
    }

    public boolean isNeedReportScheme() {
        return needReportScheme;
    }

    public void setNeedReportClick(boolean needReportClick) {
        this.needReportClick = needReportClick;
    }

    public void setNeedReportDisplay(boolean needReportDisplay) {
        this.needReportDisplay = needReportDisplay;
    }

    public void setNeedReportScheme(boolean needReportScheme) {
        this.needReportScheme = needReportScheme;
    }
}
