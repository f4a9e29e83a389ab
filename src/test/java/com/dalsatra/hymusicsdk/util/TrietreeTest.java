package com.dalsatra.hymusicsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TrietreeTest {
	@Test
	public void countsPrefixesAndWholeWords() {
		Trietree tree = new Trietree();
		tree.insert("ab");
		tree.insert("ac");
		tree.insert("ab");
		assertEquals(3, tree.countPrefix("a"));
		assertEquals(2, tree.countPrefix("ab"));
		assertEquals(0, tree.countPrefix("b"));
		assertEquals(-1, tree.countPrefix(""));
		assertTrue(tree.has("ac"));
		assertFalse(tree.has("a"));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			tree.preTraverse(tree.getRoot());
		} finally {
			System.setOut(out);
		}
		assertEquals("\u0000-a-b-c-", printed.toString());
	}
}
