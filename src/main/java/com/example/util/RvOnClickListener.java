/*
 * Single callback through which adapters report the position of a tapped row.
 */
package com.example.util;

public interface RvOnClickListener {
    void onItemClick(int position);
}
