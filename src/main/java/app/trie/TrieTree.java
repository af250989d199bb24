/*
 * Stores values under string keys in a character trie and finds the longest stored key at a
 * position in a char array. put walks or creates one node per character, then marks the last node
 * as terminal. longestMatch walks while children exist and remembers the deepest terminal node.
 */
package app.trie;

public class TrieTree<T> {

	public TrieNode<T> root;

	public TrieTree() {
		root = new TrieNode<>(' ');
	}

	public void put(String str, T value) {
		if (str == null) {
			return;
		}
		put(str.toCharArray(), value);
	}

	public void put(char[] chs, T value) {
		// Empty keys are ignored, so the root never becomes terminal.
		if (chs.length < 1) {
			return;
		}
		TrieNode<T> node = root;
		for (int i = 0; i < chs.length; i++) {
			TrieNode<T> child = node.getChild(chs[i]);
			if (child == null) {
				node = node.addChild(chs[i]);
			} else {
				node = child;
			}
		}
		node.setTerminal(true);
		node.setValue(value);
	}

	public TrieNode<T> longestMatch(char[] s, int fromIndex, int lastIndex) {
		TrieNode<T> node = root;
		TrieNode<T> endNode = null;
		// With keys "ab" and "abcd", scanning "abcx" records the "b" node and stops at "x". It
		// returns "b", or null if no terminal node was passed.
		for (int i = fromIndex; i < lastIndex; i++) {
			TrieNode<T> child = node.getChild(s[i]);
			if (child == null) {
				break;
			}
			node = child;
			if (node.isTerminal()) {
				endNode = node;
			}
		}
		return endNode;
	}

}
