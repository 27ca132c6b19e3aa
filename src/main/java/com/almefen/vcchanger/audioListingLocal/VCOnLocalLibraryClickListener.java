/*
 * Callback for a tapped row, receiving that row's file path.
 */
package com.almefen.vcchanger.audioListingLocal;

public interface VCOnLocalLibraryClickListener {
    void onClick(String filePath);
}
