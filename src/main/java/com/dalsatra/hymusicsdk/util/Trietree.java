/*
 * Prefix tree over the lowercase letters a to z. insert builds or reuses one node per letter and
 * counts the words passing each node; countPrefix and has walk the same path. A letter maps to its
 * child slot by subtracting 'a', so input must hold only a to z to stay within the 26 slots.
 */
package com.dalsatra.hymusicsdk.util;

public class Trietree {
	int SIZE = 26;

	private TrieNode root;

	Trietree() {
		root = new TrieNode(this);
	}
	public void insert(String word) {
		if (word == null || word.length() == 0) {
			return;
		}
		TrieNode current = root;
		char[] letters = word.toCharArray();
		for (int i = 0, len = word.length(); i < len; i++) {
			// For example, 'c' - 'a' gives 2, the third child slot.
			int pos = letters[i] - 'a';
			if (current.children[pos] == null) {
				current.children[pos] = new TrieNode(this);
				current.children[pos].letter = letters[i];
			} else {
				// A new node starts with passCount 1, and a shared node gains one, so inserting
				// the same word twice counts it twice.
				current.children[pos].passCount++;
			}
			current = current.children[pos];
		}
		current.isWordEnd = true;
	}

	public int countPrefix(String word) {
		if (word == null || word.length() == 0) {
			// -1 sets null or empty input apart from a prefix with no match, which returns 0.
			return -1;
		}
		TrieNode current = root;
		char[] letters = word.toCharArray();
		for (int i = 0, len = word.length(); i < len; i++) {
			int pos = letters[i] - 'a';
			if (current.children[pos] == null) {
				return 0;
			} else {
				current = current.children[pos];
			}
		}
		// After inserting "cat" and "car", countPrefix("ca") returns 2 from the shared 'a' node.
		return current.passCount;
	}

	public boolean has(String word) {
		if (word == null || word.length() == 0) {
			return false;
		}
		TrieNode current = root;
		char[] letters = word.toCharArray();
		for (int i = 0, len = word.length(); i < len; i++) {
			int pos = letters[i] - 'a';
			if (current.children[pos] == null) {
				return false;
			} else {
				current = current.children[pos];
			}
		}
		// Only the last node of each inserted word is marked, so "ca" alone returns false after
		// inserting "cat".
		return current.isWordEnd;
	}

	// 前序遍历输出所有节点的字母
	public void preTraverse(TrieNode root) {
		if (root != null) {
			// The root never gets a letter, so it prints the zero char first.
			System.out.print(root.letter + "-");
			for (TrieNode tnArr : root.children)
				preTraverse(tnArr);
		}
	}
	
	public TrieNode getRoot() {
		return root;
	}

}
