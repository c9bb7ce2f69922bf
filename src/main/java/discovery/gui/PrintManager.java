/*
 * Prints one component on a single page. printComponent wraps the component and calls print(),
 * which shows the system print dialog and, if the user confirms, runs the job. The job then calls
 * back print(Graphics, PageFormat, int) to render each page.
 */
package discovery.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.RepaintManager;

public class PrintManager implements Printable {
	
    public static void printComponent(Component c) {
        new PrintManager(c).print();
    }
    
    private Component comp;
    
    public PrintManager(Component comp) {
        this.comp = comp;
    }
    
    public void print() {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        printJob.setPrintable(this);
        // A cancelled dialog skips printing; a PrinterException is reported on standard output
        // rather than rethrown.
        if (printJob.printDialog()) {
            try {
                printJob.print();
            } catch(PrinterException pe) {
                System.out.println("Error printing: " + pe);
            }
        }
    }
    
    // Printable interface
    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) {
        // Only page 0 exists, so any content beyond the first page is cut off.
        if (pageIndex > 0) { return(NO_SUCH_PAGE); }
        else {
        Graphics2D g2d = (Graphics2D)g;
        // Shifting the origin to the imageable area keeps the component clear of the unprintable
        // margins.
        g2d.translate(pf.getImageableX(), pf.getImageableY());
        disableDoubleBuffering(comp);
        comp.paint(g2d);
        enableDoubleBuffering(comp);
        return(PAGE_EXISTS);
        }
    }
    
    // Static methods for disabling/enabling Swing double-buffering
    public static void disableDoubleBuffering(Component c) {
        RepaintManager currentManager = RepaintManager.currentManager(c);
        currentManager.setDoubleBufferingEnabled(false);
    }
    
    public static void enableDoubleBuffering(Component c) {
        RepaintManager currentManager = RepaintManager.currentManager(c);
        currentManager.setDoubleBufferingEnabled(true);
    }
}
