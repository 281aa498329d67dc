/*
 * Handles the register button. It reads the trimmed name and serial from the RegisterFrame and
 * asks RegistrationValidator to check them. Then it either shows the returned error or stores both
 * values in the registration configuration and exits.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.RegistrationValidator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class RegisterActionListener implements ActionListener {
	private RegisterFrame frame;

	RegisterActionListener(RegisterFrame frame) {
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent e) {
		String name = frame.tName.getText().trim();
		String serial = frame.tSerial.getText().trim();
		// If either field is blank after trimming, the click does nothing and no dialog appears.
		if (name.length() > 0 && serial.length() > 0) {
			String result;
			// A non-null result is an error message, shown as a warning dialog (type 2). Null
			// means the pair was accepted, and an information dialog (type 1) follows.
			if ((result = RegistrationValidator.validate(name, serial)) != null) {
				JOptionPane.showMessageDialog(frame, result, "Charles Registration", 2);
			} else {
				JOptionPane.showMessageDialog(frame, "Thank you for registering. Charles will now close.\nPlease start Charles again to continue.", "Charles Registration", 1);
				CharlesContext context = CharlesContext.getInstance();
				context.getConfiguration().getRegistrationConfiguration().setName(name);
				context.getConfiguration().getRegistrationConfiguration().setKey(serial);
				CharlesFrame.getFrame().exit(0, true);
			}
		}
	}
}
