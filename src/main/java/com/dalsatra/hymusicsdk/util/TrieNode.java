/*
 * Node of Trietree holding 26 child slots, its letter, how many inserted words pass through it,
 * and whether a word ends here.
 */
package com.dalsatra.hymusicsdk.util;

/**
 * Trie树的节点
 */
final class TrieNode {

	TrieNode[] children;

	char letter;
	int passCount = 1;
	boolean isWordEnd;

	TrieNode(Trietree trietree) {
		this.children = new TrieNode[trietree.SIZE];
		this.isWordEnd = false;
	}
}
