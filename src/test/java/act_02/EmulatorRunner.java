/*
 * Builds one shared emulator and class loader the first time any test instance is needed. Every
 * test class in the run then uses the same loaded game classes and their static fields. JUnit
 * still finds the test methods on the original class, but createTest makes the instance from the
 * loader's copy, and methodInvoker calls the copy's method of the same name.
 */
package act_02;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class as MicroEmulator runs a MIDlet: the headless emulator sets up the 240x320
 * device once, and each test runs on a copy of its class loaded, with the game's classes, by a
 * MIDletClassLoader, which rewrites their resource reads to the MIDlet's files. The copy loses
 * its annotations, so the tests are found on the original class and called by name.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner
{
   /**
    * Created on first use and never reset, so static fields of act_02 classes keep their values
    * from one test to the next.
    */
   static MIDletClassLoader loader;

   public EmulatorRunner(Class<?> testClass) throws Exception
   {
      super(testClass);
   }

   /**
    * Synchronized so that two runners starting at once cannot both start the emulator or build two
    * loaders.
    */
   static synchronized ClassLoader loader() throws Exception
   {
      if (loader == null)
      {
         Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml"});
         loader = new MIDletClassLoader(EmulatorRunner.class.getClassLoader())
         {
            // Only the game's classes are rewritten; the rest comes from the test class path.
            protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException
            {
               if (name.startsWith("act_02."))
                  return super.loadClass(name, resolve);
               return getParent().loadClass(name);
            }
         };
         // Both output folders are added, so the test classes and Play load through this loader
         // and see the same game classes as the code they drive.
         loader.addURL(new File("target/classes").toURI().toURL());
         loader.addURL(new File("target/test-classes").toURI().toURL());
         MIDletResourceLoader.classLoader = loader;
      }
      return loader;
   }

   protected Object createTest() throws Exception
   {
      // newInstance needs a public no-argument constructor on the test class.
      return loader().loadClass(getTestClass().getName()).newInstance();
   }

   protected Statement methodInvoker(final FrameworkMethod method, final Object test)
   {
      return new Statement()
      {
         public void evaluate() throws Throwable
         {
            try
            {
               // The method is looked up by name with no parameter types, so a test method must be
               // public and take no arguments.
               test.getClass().getMethod(method.getName()).invoke(test);
            }
            catch (InvocationTargetException e)
            {
               // The reflection wrapper is removed, so JUnit reports the test's own assertion
               // failure or exception.
               throw e.getCause();
            }
         }
      };
   }
}
