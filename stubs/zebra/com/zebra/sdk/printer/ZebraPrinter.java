// Stand-in for the Zebra printer SDK (served by no registry): a printer on an open connection.
package com.zebra.sdk.printer;

public interface ZebraPrinter {
}
