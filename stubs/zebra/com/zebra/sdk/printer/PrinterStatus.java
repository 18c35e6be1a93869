// Stand-in for the Zebra printer SDK (served by no registry): the flags ZebraPrinterManager reads.
package com.zebra.sdk.printer;

public class PrinterStatus {
    public boolean isPaused;
    public boolean isHeadOpen;
    public boolean isPaperOut;
}
