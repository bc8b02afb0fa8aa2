# Test module for JythonFactory: returns each argument's Python type name and value.
def Describe(*args):
    return ['%s %r' % (type(arg).__name__, arg) for arg in args]
