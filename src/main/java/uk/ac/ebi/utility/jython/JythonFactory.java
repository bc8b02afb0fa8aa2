/*
 * Creates Python class instances through Jython and hands them back as Java objects. A static
 * initializer sets up the Jython runtime once, when the class is first used, taking the module
 * path from the system property python.path.input or falling back to a relative src/main/python
 * folder. create imports a class that has the same name as its module and converts each Java
 * argument with getPythonObject. It then calls the class and adapts the new instance to the
 * requested Java type.
 */
package uk.ac.ebi.utility.jython;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.python.core.PyBoolean;
import org.python.core.PyDictionary;
import org.python.core.PyFloat;
import org.python.core.PyInteger;
import org.python.core.PyList;
import org.python.core.PyLong;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.util.PythonInterpreter;

import uk.ac.ebi.utility.Basic;

public class JythonFactory {

	static {
		final Properties properties = new Properties();
		String pythonPath = System.getProperty("python.path.input");

		if (Basic.isStringEmpty(pythonPath))
			pythonPath = new File(".").getPath() + File.separator + "src" + File.separator + "main" + File.separator + "python";

		System.out.println("Python path " + pythonPath);
		properties.setProperty("python.path", pythonPath);
		// Stops Jython importing the site module at startup, so only the configured path is
		// searched.
		properties.setProperty("python.import.site","false");
		properties.setProperty("python.console.encoding", "UTF-8");

		// Must run before any PythonInterpreter is built, and the empty string becomes the sole
		// sys.argv entry.
		PythonInterpreter.initialize(System.getProperties(), properties, new String[]{""});
	}

	public static <T> T create(final String moduleNamePython, Class<T> classType, final Object... args) {

		PyObject[] argsPython;
		try ( final PythonInterpreter interp = new PythonInterpreter() ) {
			// The module must define a name matching the module, for example class Greeter in
			// module Greeter, so that get below finds it.
			interp.exec("from " + moduleNamePython + " import " + moduleNamePython);

			argsPython = new PyObject[args.length];
			int argIndex = 0;

			for (Object arg : args) {
				// Maps, inner ones too, are converted key by key and value by value in getPythonObject.
				argsPython[argIndex] = getPythonObject(arg);

				argIndex++;
			}

			final PyObject pythonClass = interp.get(moduleNamePython);
			final PyObject instanceObj = pythonClass.__call__(argsPython);

			// Adapts the Python instance to classType before the interpreter is closed.
			return (T) instanceObj.__tojava__(classType);
		}
	}

	/**
	 * Types not listed become their toString() text; a null argument throws
	 * NullPointerException.
	 */
	private static PyObject getPythonObject(Object arg) {
		// Types are tested in order, so the first matching branch decides the conversion.
		if (arg instanceof String)
			return new PyString((String) arg);
		else if (arg instanceof Long)
			return new PyLong((Long) arg);
		else if (arg instanceof Float)
			return new PyFloat((Float) arg);
		else if (arg instanceof Double)
			return new PyFloat((Double) arg);
		else if (arg instanceof Integer)
			return new PyInteger((Integer) arg);
		else if (arg instanceof Map) {
			// Keys and values recurse, so {"a": 1} becomes a dictionary with a PyString key and a
			// PyInteger value.
			final Map<PyObject, PyObject> argValue = new HashMap<>();

			final Map argMap = (Map)arg;
			for (Object key : argMap.keySet()) {
				argValue.put(getPythonObject(key), getPythonObject(argMap.get(key)));
			}
			return new PyDictionary(argValue);
		}
		else if (arg instanceof Collection)
			return new PyList((Collection) arg);
		else if (arg instanceof List)
			return new PyList((List) arg);
		else if (arg instanceof Boolean)
			return new PyBoolean((Boolean) arg);
		else
			return new PyString(arg.toString());

	}
}
