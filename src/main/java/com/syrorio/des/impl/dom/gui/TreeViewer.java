package com.syrorio.des.impl.dom.gui;

import com.syrorio.des.impl.dom.XMLToMetaDataParser;
import com.syrorio.rt.util.AgMetaData;

import java.io.FileInputStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Shows the meta data that XMLToMetaDataParser makes of an XML file as a tree in a window.
 * Arguments: the XML file, and "-validate=false" to parse without validation.
 */
public class TreeViewer
{
	/**
	 * Arguments may come in any order; only the first one that is not "-validate=false" is taken
	 * as the file, and any later ones are ignored.
	 */
	public static void main(String[] args) throws Exception
	{
		String file = null;
		boolean validate = true;
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("-validate=false"))
				validate = false;
			else if (file == null)
				file = args[i];
		}
		if (file == null)
		{
			System.err.println("Usage: TreeViewer file.xml [-validate=false]");
			return;
		}

		AgMetaData meta;
		// The stream is closed even when parsing throws, and always before the window is built.
		FileInputStream in = new FileInputStream(file);
		try
		{
			meta = XMLToMetaDataParser.parse(in, true, validate);
		}
		finally
		{
			in.close();
		}

		JFrame frame = new JFrame(file);
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(new JScrollPane(new JTree(buildNode(meta))));
		frame.setSize(600, 700);
		frame.setVisible(true);
	}

	/** One tree node per meta data node, labelled with its type and values. */
	private static DefaultMutableTreeNode buildNode(AgMetaData meta)
	{
		StringBuffer label = new StringBuffer();
		label.append(meta.getType() == null ? "" : meta.getType());
		for (int i = 0; i < meta.getValueCount(); i++)
		{
			// The label is "type name=value, name=value", e.g. "Row a=1, b=2". A null type gives a
			// label that starts with a space.
			label.append(i == 0 ? " " : ", ");
			label.append(meta.getName(i)).append('=').append(meta.getValue(i));
		}
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(label.toString());
		// Children are added in sibling order, so the tree keeps the document's order.
		for (AgMetaData c = meta.getFirstChild(); c != null; c = c.getNextMetaData())
			node.add(buildNode(c));
		return node;
	}
}
