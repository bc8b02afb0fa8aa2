/*
 * Checks that JythonFactory.create loads a Python module by name and builds an object from the
 * Java arguments it is given. The object comes back as the requested Java type. A missing module
 * surfaces as a Python ImportError.
 */
package uk.ac.ebi.utility.jython;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.python.core.Py;
import org.python.core.PyException;

public class JythonFactoryTest {

	@Test
	public void createHandsOverEachArgumentAsItsPythonType() {
		// The expected list maps String to str, Long to long, Float and Double to float, Integer
		// to int, Map to dict, List to list and Boolean to bool. Any other object, such as a
		// StringBuilder, arrives as a str of its text.
		List<?> described = JythonFactory.create("Describe", List.class, "text", 7L, 1.5f, 3, 2.5d,
				Collections.singletonMap("key", 4), Arrays.asList(1, 2), true,
				new StringBuilder("other"));

		// The result is copied into an ArrayList so the comparison uses ArrayList equality.
		assertEquals(Arrays.asList("str 'text'", "long 7L", "float 1.5", "int 3", "float 2.5", "dict {'key': 4}",
				"list [1, 2]", "bool True", "str 'other'"), new ArrayList<Object>(described));
	}

	@Test
	public void missingModuleRaisesImportError() {
		try {
			JythonFactory.create("NoSuchModule", Object.class);
		} catch (PyException e) {
			assertTrue(e.match(Py.ImportError));
			return;
		}
		// Reached only if create returned without raising any PyException.
		throw new AssertionError("no ImportError");
	}
}
