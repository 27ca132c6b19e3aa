/*
 * Callback that carries a file path and an action code from list rows.
 */
package com.almefen.vcchanger.myCreation;

public interface VCOnItemClickListener {
    void onItemClick(String name, int pos);
}
