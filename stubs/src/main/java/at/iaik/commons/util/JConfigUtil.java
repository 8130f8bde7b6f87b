/* Stand-in for the IAIK commons library (not served by any registry): helpers for jconfig
 * configurations. */
package at.iaik.commons.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jconfig.Category;
import org.jconfig.NestedCategory;

/**
 * Utility functions for jconfig.
 */
public final class JConfigUtil {

	private JConfigUtil() {

	}

	/**
	 * Returns the categories directly nested in the given category, ordered by name.
	 * 
	 * @param category
	 *            the category.
	 * @return the nested categories (an empty array if there are none).
	 */
	public static Category[] getNestedCategories(Category category) {

		List<Category> result = new ArrayList<Category>();
		if (category instanceof NestedCategory) {

			for (Object child : ((NestedCategory) category).getChildCategories()) {

				result.add((Category) child);
			}
		}
		Collections.sort(result, new Comparator<Category>() {

			@Override
			public int compare(Category a, Category b) {

				return a.getCategoryName().compareTo(b.getCategoryName());
			}
		});

		return result.toArray(new Category[result.size()]);
	}
}
