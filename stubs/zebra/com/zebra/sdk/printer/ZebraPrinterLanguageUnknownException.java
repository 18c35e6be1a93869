// Stand-in for the Zebra printer SDK (served by no registry): the printer's language is unknown.
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {
}
