/*
 * One node of a character trie. Each node keeps its character and a map of child nodes keyed by
 * character. A node where a stored key ends also gets a terminal flag and a value. The depth
 * recorded in count is set when addChild creates the node.
 */
package app.trie;

import java.util.HashMap;
import java.util.Map;

public class TrieNode<T> {

	public char ch;

	public int count = 0;

	public T value;

	public Map<Character, TrieNode<T>> children;

	public boolean terminal;

	public TrieNode(char ch) {
		this.ch = ch;
		this.children = new HashMap<>();
	}

	public int getCount() {
		return count;
	}

	public TrieNode<T> addChild(char ch) {
		TrieNode<T> child = new TrieNode<>(ch);
		// A child's depth is its parent's plus one, so with the root at 0, the node for a key's
		// third character has count 3.
		child.count = count + 1;
		children.put(ch, child);
		return child;
	}

	public TrieNode<T> getChild(char ch) {
		return children.get(ch);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(String.valueOf(ch));
		if (value != null) {
			sb.append(":");
			sb.append(value);
		}
		return sb.toString();
	}

	public void setValue(T value) {
		this.value = value;
	}

	public void setTerminal(boolean terminal) {
		this.terminal = terminal;
	}

	public boolean isTerminal() {
		return terminal;
	}

	public T getValue() {
		return value;
	}

}
