/*
 * Holds one URL with its start and end offsets in text.
 */
package com.ralrezo.whatsapp.floating.clases;

class LinkSpec {
    String url;
    int start;
    int end;
}
