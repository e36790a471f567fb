/*
 * Exercises DebugNodeFilter: validate checks a node list and leaves a message for
 * getFormattedNodes, and setDebugNodes applies a list to isForwarding.
 */
package ishell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ishell.util.Settings;

import java.io.File;

import org.junit.Test;

public class DebugNodeFilterTest
{
	@Test
	public void listsRangesAndErrors() throws Exception
	{
		// Starts from an empty settings file before the filter singleton is fetched.
		File f = File.createTempFile("ishell", ".properties");
		f.deleteOnExit();
		new Settings(f);
		DebugNodeFilter filter = DebugNodeFilter.getInstance();
		assertFalse(filter.isForwarding(5));

		// An open range such as 65000- runs to the top id, which is why 65535 passes below.
		assertTrue(filter.validate("3, 10-12, 65000-"));
		assertEquals("Debug nodes: 3, 10-12, 65000-", filter.getFormattedNodes());
		filter.setDebugNodes("3, 10-12, 65000-");
		for (int id : new int[] { 3, 10, 12, 65000, 65535 })
			assertTrue(filter.isForwarding(id));
		// Neighbours of each listed range, so both range ends are inclusive and nothing next to
		// them passes.
		for (int id : new int[] { 2, 4, 9, 13, 64999 })
			assertFalse(filter.isForwarding(id));

		// A reversed range fails, and the message names the order problem.
		assertFalse(filter.validate("12-10"));
		assertEquals("10 smaller than 12. Change order.", filter.getFormattedNodes());
		assertFalse(filter.validate("5-5"));
		assertFalse(filter.validate("70000"));
		assertEquals("ID of node too high: 70000. Maximum ID of a Node: 65535", filter.getFormattedNodes());
		// Ids too long to parse still get the too-high message, without the number.
		assertFalse(filter.validate("12345678901"));
		assertFalse(filter.validate("1-12345678901"));
		assertEquals("ID of node too high. Maximum ID of a Node: 65535", filter.getFormattedNodes());
		assertFalse(filter.validate("1;2"));
		assertFalse(filter.validate("1,*"));

		// A lone * forwards every node, while mixed with ids, as in 1,*, it is rejected.
		assertTrue(filter.validate("*"));
		filter.setDebugNodes("*");
		assertTrue(filter.isForwarding(40000));
		// Empty text is valid and clears the list.
		assertTrue(filter.validate(""));
		assertEquals("Debug nodes: none", filter.getFormattedNodes());
		filter.setDebugNodes("");
		assertFalse(filter.isForwarding(40000));
	}
}
