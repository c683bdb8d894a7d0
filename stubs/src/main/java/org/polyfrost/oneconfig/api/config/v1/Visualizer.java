/*
 * Stand-in for OneConfig's visualizers (another mod, org.polyfrost): the display types a property names in
 * its "visualizer" metadata, by class.
 */
package org.polyfrost.oneconfig.api.config.v1;

public interface Visualizer {
    final class SwitchVisualizer implements Visualizer {}
    final class CheckboxVisualizer implements Visualizer {}
    final class SliderVisualizer implements Visualizer {}
    final class NumberVisualizer implements Visualizer {}
    final class TextVisualizer implements Visualizer {}
    final class DropdownVisualizer implements Visualizer {}
    final class RadioVisualizer implements Visualizer {}
    final class ColorVisualizer implements Visualizer {}
    final class KeybindVisualizer implements Visualizer {}
    final class ButtonVisualizer implements Visualizer {}
    final class InfoVisualizer implements Visualizer {}
    final class TextListVisualizer implements Visualizer {}
}
