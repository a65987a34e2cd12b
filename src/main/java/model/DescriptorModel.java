/*
 * Interface extending r0_2 that also exposes a DescriptorContainer through getContainer.
 */
package model;

import container.DescriptorContainer;

import kotlin.reflect.jvm.internal.impl.descriptors.r0_2;

public interface DescriptorModel extends r0_2 {
    DescriptorContainer getContainer();
}
