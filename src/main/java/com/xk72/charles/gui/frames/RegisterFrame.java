package com.xk72.charles.gui.frames;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog where the user enters a registration name and key; Register hands them to the
 * registration check.
 */
public class RegisterFrame extends JDialog {
	final JTextField tName = new JTextField(25);
	final JTextField tSerial = new JTextField(25);
	final JButton bRegister = new JButton("Register");

	public RegisterFrame(Frame owner) {
		// The dialog is modal, so showing it blocks the caller until it is closed.
		super(owner, "Register", true);

		JPanel fields = new JPanel(new GridBagLayout());
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		fields.add(new JLabel("Registered Name:"), c);
		c.gridx = 1;
		// Only the field column fills and takes extra width; the labels keep their own size.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		fields.add(tName, c);
		c.gridx = 0;
		c.gridy = 1;
		// The same constraints object carries over from the field above, so fill and weight are
		// reset before each label.
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		fields.add(new JLabel("License Key:"), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		fields.add(tSerial, c);

		JButton bCancel = new JButton("Cancel");
		bCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel only closes the dialog; the name and key that were typed are dropped.
				dispose();
			}
		});
		bRegister.addActionListener(new RegisterActionListener(this));
		JPanel buttons = new JPanel();
		buttons.add(bCancel);
		buttons.add(bRegister);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Pressing Enter in either field presses Register.
		getRootPane().setDefaultButton(bRegister);
		// pack must come first, because setLocationRelativeTo centres the dialog using its packed
		// size.
		pack();
		setLocationRelativeTo(owner);
	}
}
