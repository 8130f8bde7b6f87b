/*
 * Stand-in for the MOA-SP signature verification library (not served by any registry): the XML
 * content a verification request refers to.
 */
package at.gv.egovernment.moa.spss.api.common;

import org.w3c.dom.NodeList;

/**
 * XML content given as DOM nodes.
 */
public class Content {

	private final NodeList nodes;

	public Content(NodeList nodes) {
		this.nodes = nodes;
	}

	/**
	 * @return the DOM nodes of the content
	 */
	public NodeList getNodes() {
		return nodes;
	}
}
