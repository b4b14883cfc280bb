/*
 * Returns a new list, in the registrar's order, with one entry per component. A component whose
 * i() is null is added as it is. Any other is replaced by what r() returns for a lambda that calls
 * create on h()'s result between AppSettings.begin, given the i() string, and AppSettings.end.
 */
package app.registrar;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import l6.c_2;
import l6.i_2;

/**
 * Wraps the factory of every named component so that its creation runs between
 * AppSettings.begin and AppSettings.end.
 */
public class ComponentRegistrarWrapper implements i_2 {

  @Override
  public List<c_2<?>> a(final ComponentRegistrar registrar) {
    List<c_2<?>> components = new ArrayList<>();
    for (c_2<?> component : registrar.getComponents()) {
      c_2<?> wrapped = component;
      final String className = component.i();
      if (className != null) {
        wrapped = component.r(
            container -> {
              try {
                AppSettings.begin(className);
                return component.h().create(container);
              } finally {
                AppSettings.end();
              }
            }
        );
      }
      components.add(wrapped);
    }

    return components;
  }
}
