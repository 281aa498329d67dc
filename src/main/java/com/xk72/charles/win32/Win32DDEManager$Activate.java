/*
 * Entry point that brings the CharlesFrame instance to the front when invoked.
 */
package com.xk72.charles.win32;

import com.xk72.charles.gui.CharlesFrame;

public class Win32DDEManager$Activate {
        public static void main(String[] args) {
            CharlesFrame.getInstance().bringToFront();
        }
    }
