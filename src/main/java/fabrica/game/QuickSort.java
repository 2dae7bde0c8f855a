/*
 * Sorts a Renderable array in place by compareTo between inclusive indices a and b. It partitions
 * around the middle element, then recurses on each side.
 */
package fabrica.game;

import fabrica.g3d.Renderable;

public class QuickSort {

	public static void quickSort (Renderable[] items, int a, int b) {
		int i = a;
        int j = b;
        // Equals (a+b)/2 but cannot overflow int.
        int mid = a + (b - a) / 2;
        Renderable x = items[mid];
        do {
            while (items[i].compareTo(x) < 0)
				i++;
            while (items[j].compareTo(x) > 0)
				j--;
            if (i <= j) {
                Renderable h = items[i];
                items[i] = items[j];
                items[j] = h;
                i++;
                j--;
            }
        } while (i <= j);
        if (a < j) quickSort(items, a, j);
        if (i < b) quickSort(items, i, b);
	}
	
}
