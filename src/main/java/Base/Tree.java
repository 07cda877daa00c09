package Base;

import java.util.ArrayList;

/**
 * A tree of data: a root node without data, and nodes with their children in order.
 */
public class Tree<T>
{
    private final Node<T> root = new Node<T>(null);

    public Node<T> getRoot()
    {
        return root;
    }

    public static class Node<T>
    {
        private final T data;
        private final ArrayList<Node<T>> children = new ArrayList<Node<T>>();

        public Node(T data)
        {
            this.data = data;
        }

        public T getData()
        {
            return data;
        }

        public ArrayList<Node<T>> getChildren()
        {
            return children;
        }

        /** Adds a child with the data and gives it back. */
        public Node<T> addChild(T data)
        {
            Node<T> child = new Node<T>(data);
            children.add(child);
            return child;
        }
    }
}
